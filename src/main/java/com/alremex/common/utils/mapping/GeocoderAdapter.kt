/*
 * Feeds an address search box with suggestions. The filter's performFiltering runs lookUp on a
 * background thread for the typed text and turns each Address into one line with AddressUtils.
 * publishResults then swaps in the list the adapter serves and notifies the view. lookUp asks the
 * platform Geocoder first and uses MapBoxGeocodeService only when the platform one is absent or
 * finds nothing; an IOException from either yields no suggestions. results is only ever replaced
 * whole, so getCount and getItem read the same list.
 */
package com.alremex.common.utils.mapping

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.alremex.common.utils.AddressUtils
import com.alremex.common.utils.logging.RemoteLogger
import java.io.IOException

/**
 * Suggestions for an address search box: the addresses the geocoder finds for the text typed so
 * far (the platform geocoder, else the web geocoder), each as one line.
 */
@Suppress("DEPRECATION")
class GeocoderAdapter(private val context: Context) : BaseAdapter(), Filterable {

    private val logger = RemoteLogger.getLogger(context)
    private var results: List<String> = emptyList()

    override fun getCount(): Int = results.size

    override fun getItem(position: Int): String = results[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is given. The platform one-line dropdown layout has a
        // TextView as its root, which the cast below relies on.
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = getItem(position)
        return view
    }

    override fun getFilter(): Filter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val found = FilterResults()
            // Text shorter than MIN_LENGTH (3) returns empty results without a lookup: "12" clears
            // the list, while "12 " queries.
            if (constraint == null || constraint.length < MIN_LENGTH) {
                return found
            }
            val lines = lookUp(constraint.toString()).map { AddressUtils.getInstance().formatAddress(it, true) }
            found.values = lines
            found.count = lines.size
            return found
        }

        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            val lines = filterResults?.values as List<String>?
            if (lines.isNullOrEmpty()) {
                results = emptyList()
                notifyDataSetInvalidated()
            } else {
                results = lines
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs on the filter's background thread.
     */
    private fun lookUp(text: String): List<Address> {
        try {
            if (Geocoder.isPresent()) {
                val addresses = Geocoder(context).getFromLocationName(text, MAX_RESULTS)
                if (!addresses.isNullOrEmpty()) {
                    return addresses
                }
            }
            // Reached when the platform geocoder is missing or returned null or an empty list. The
            // web result is returned as is, even if empty.
            return MapBoxGeocodeService(context).getFromName(text, MAX_RESULTS)
        } catch (e: IOException) {
            logger.warning("Address suggestions failed for $text", e)
        }
        // Reached only after an IOException; other exceptions propagate to the filter.
        return emptyList()
    }

    companion object {
        private const val MIN_LENGTH = 3
        private const val MAX_RESULTS = 5
    }
}

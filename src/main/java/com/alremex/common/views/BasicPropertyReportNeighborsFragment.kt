package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alremex.common.R
import com.alremex.common.models.Property
import com.alremex.common.utils.AddressUtils

/**
 * Neighbors tab of the property report. It inflates its layout, lets the parent unwrap property,
 * tracks the view, shows the formatted address, and renders the neighbor list as HTML. As in the
 * details tab, the parent call must come before property is used.
 */
class BasicPropertyReportNeighborsFragment : BasicPropertyReportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.report_basic_neighbors, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        this.getMainActivity {
            it.track("property_report", "neighbors")
        }

        val addressText = rootView.findViewById(R.id.address) as TextView
        val address = property!!.address
        addressText.setText(AddressUtils().formatAddress(address))

        handleNeighbors(property!!)


        return rootView
    }

    private fun handleNeighbors(property: Property) {
        var sb = StringBuilder()
        var neighbors = property.neighbors
        // neighbors!! throws if the list is null. An empty list yields only the fallback message,
        // because the loop below then adds nothing.
        if (neighbors!!.size == 0) {
            sb.append("No neighbor data available")
        }

        // Each neighbor adds a bold Name line, a bold Address line and a spacer, so two neighbors
        // give two blocks.
        neighbors.forEach {
            sb.append("<b>- Name:</b>&nbsp;&nbsp; ").append(it.ownerName).append("<br>")
            sb.append("<b>- Address:</b>&nbsp;&nbsp; ").append(it.siteAddress).append("<br>")
            sb.append("<br>&nbsp;").append("<br>")
        }

        var html = sb.toString()
        setHtml(R.id.neighbors, html)
    }
}

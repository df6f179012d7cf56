/*
 * Resolves postal addresses from coordinates, from place names or from the fields of an Address,
 * running each lookup in an AsyncTask and reporting through success and failure callbacks. Each
 * lookup tries the platform Geocoder first. If that is absent, fails or finds nothing, it falls
 * back to web services held in a shared list, which is filled lazily with a MapBox service and
 * then a MapQuest service. The background step fills a list of addresses and records an error.
 * onPostExecute then passes both to handleResults, so the callbacks run on the main thread rather
 * than the worker.
 */
package com.alremex.common.utils.mapping

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask

import com.alremex.common.GenericCallback
import com.alremex.common.utils.logging.RemoteLogger

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level

@Suppress("DEPRECATION")
class GeocoderDelegate(ctx: Context) {

    /**
     * Shared by both lookup paths and by concurrent tasks, and empty until the first web fallback.
     * A copy-on-write list lets one task iterate a snapshot while another task adds to it.
     */
    private val services: MutableList<GeocodeService> = CopyOnWriteArrayList()
    private val geocoder = Geocoder(ctx)
    private val logger = RemoteLogger.getLogger(ctx)

    /**
     * Attempts to resolve a postal address from a geo location.
     *
     * MAY hit the network.
     *
     * @param context ALWAYS NULLABLE
     */
    fun getFromLocation(
        context: Context?,
        lat: Double,
        lon: Double,
        success: GenericCallback<Address>, failure: GenericCallback<Throwable?>) {
        // Started with execute(), so it runs on AsyncTask's default executor, unlike
        // getFromLocationName, which uses the thread pool.
        object : AsyncTask<Void?, Void?, List<Address?>>() {
            /**
             * Set on the worker thread and read in onPostExecute. If it is non-null, handleResults
             * reports failure even when addresses were found.
             */
            private var error: Exception? = null
            override fun doInBackground(vararg params: Void?): List<Address> {
                var addresses: MutableList<Address> = ArrayList()
                if (Geocoder.isPresent()) {
                    try {
                        // A null result from the platform keeps the empty list, so the size check
                        // below still triggers the web fallback.
                        addresses = geocoder.getFromLocation(lat, lon, 1) ?: addresses
                        if (addresses.size == 0) {
                            // context may be null here. getFromWeb then fails only if the service
                            // list has not been created yet.
                            error = getFromWeb(lat, lon, 1, addresses, context)
                        }
                    } catch (e: IOException) {
                        if (context == null) {
                            error = IllegalStateException("No context available")
                        } else {
                            error = getFromWeb(lat, lon, 1, addresses, context)
                        }
                    }
                } else {
                    error = getFromWeb(lat, lon, 1, addresses, context)
                }
                return addresses
            }

            override fun onPostExecute(addresses: List<Address?>) {
                handleResults(addresses, error, success, failure)
            }
        }.execute()
    }

    /**
     * A non-null error always wins. Otherwise the first non-null entry is chosen: for example,
     * [null, A, B] gives A. An empty or all-null list becomes an IllegalStateException passed to
     * failure.
     */
    private fun handleResults(addresses: List<Address?>, error: Throwable?, success: GenericCallback<Address>,
                              failure: GenericCallback<Throwable?>) {
        if (error == null) {
            var addy: Address? = null
            if (addresses.size > 0) {
                val iterator = addresses.iterator()
                while (addy == null && iterator.hasNext()) {
                    addy = iterator.next()
                }
            }
            if (addy == null) {
                failure.done(IllegalStateException("Geocoder returned no non-null addresses"))
            } else {
                success.done(addy)
            }
        } else {
            failure.done(error)
        }
    }

    /**
     * Attempts to resolve a postal address from a human-readable name.
     *
     * MAY hit the network.
     */
    fun getFromLocationName(locationName: String, context: Context, success: GenericCallback<Address>, failure: GenericCallback<Throwable?>) {
        // Running on the thread pool lets several name lookups proceed in parallel instead of
        // queueing behind other tasks.
        object : AsyncTask<Void?, Void?, List<Address?>>() {
            private var error: Exception? = null
            override fun doInBackground(vararg params: Void?): List<Address> {
                var addresses: MutableList<Address> = ArrayList()
                if (Geocoder.isPresent()) {
                    try {
                        addresses = geocoder.getFromLocationName(locationName, 1) ?: addresses
                        logger.info("Got " + addresses.size + " results from built in geocoder")
                        if (addresses.size == 0) {
                            error = getFromWeb(locationName, 1, context, addresses)
                        }
                    } catch (e: IOException) {
                        logger.warning("Error from built in geocoder", e)
                        // context is non-null on this path, so an IOException from the platform
                        // always leads to the web fallback.
                        error = getFromWeb(locationName, 1, context, addresses)
                    }
                } else {
                    error = getFromWeb(locationName, 1, context, addresses)
                }
                return addresses
            }

            override fun onPostExecute(addresses: List<Address?>) {
                handleResults(addresses, error, success, failure)
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null as Void?)
    }

    /**
     * Forward lookup. Services are tried in order until one adds results to the caller's list. An
     * IOException is logged and the next service is tried. The last IOException is returned, or
     * null if none occurred or a later service found addresses.
     */
    private fun getFromWeb(locationName: String, maxResults: Int, ctx: Context,
                           addresses: MutableList<Address>): Exception? {
        // Lazily fills the shared list, and the order sets priority: MapBox is tried before
        // MapQuest.
        if (services.size == 0) {
            services.add(MapBoxGeocodeService(ctx))
            services.add(MapQuestGeocodeService(ctx))
        }
        var error: Exception? = null
        val iterator = services.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next == null || !next.geocodingSupported()) {
                continue
            }
            try {
                // Results are appended to the caller's list, so a service that returns nothing
                // leaves the list empty for the next service to try.
                addresses.addAll(next.getFromName(locationName, maxResults))
                if (addresses.size > 0) {
                    logger.info("Got " + addresses.size + " results from " + next.apiName)
                    error = null
                    break
                }
            } catch (e: IOException) {
                error = e
                logger.log(Level.WARNING, "Error from " + next.apiName, error)
            }
        }
        return error
    }

    /**
     * Reverse counterpart of the forward getFromWeb. The first IOException is returned at once and
     * later services are not tried. If every service returns nothing, it returns null with the
     * list empty, which handleResults turns into a "no non-null addresses" failure. Of the two
     * services added here, only MapBox reports reverse support.
     */
    private fun getFromWeb(
        latitude: Double, longitude: Double, maxResults: Int, addresses: MutableList<Address>, ctx: Context?
    ): Exception? {
        if (services.size == 0) {
            if (ctx == null) {
                // Without a context the services cannot be built. Once any earlier call has
                // created the list, it is reused and ctx is no longer needed.
                return IllegalStateException("No context available")
            }
            services.add(MapBoxGeocodeService(ctx))
            services.add(MapQuestGeocodeService(ctx))
        }
        val iterator = services.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (!next.reverseGeocodingSupported()) {
                continue
            }
            try {
                addresses.addAll(next.getFromPoint(latitude, longitude, maxResults))
                if (addresses.size > 0) {
                    logger.info("Got " + addresses.size + " results from " + next.apiName)
                    break
                }
            } catch (e: IOException) {
                logger.log(Level.WARNING, "Error from " + next.apiName, e)
                return e
            }
        }
        return null
    }

    /**
     * Performs a geocoding lookup based on the address fields of the Address.  NOT latitude/longitude.
     *
     * MAY hit the network.
     */
    fun getFromAddress(
        address: Address, context: Context, success: GenericCallback<Address>,
        failure: GenericCallback<Throwable?>
    ) {
        val location =
            address.getAddressLine(0) + " " + (if (address.getAddressLine(1) == null) "" else address.getAddressLine(1)) +
                " " + (address.locality ?: "") + " " + (address.adminArea ?: "") + " " + (address.postalCode ?: "")
        getFromLocationName(location, context, success, failure)
    }

}

/*
 * Geocodes through the Mapbox places HTTP API using Retrofit, implementing the GeocodeService
 * contract that GeocoderDelegate walks in order. The constructor builds a Retrofit service whose
 * interceptor adds the access token to every request and limits results to US street addresses.
 * Forward and reverse lookups call the same endpoint and share handleResponse. That method runs
 * the call synchronously, retries once on a socket timeout and converts address features into
 * Address objects. When constructed without a context, no service is built and both lookups throw
 * NullPointerException.
 */
package com.alremex.common.utils.mapping

import android.content.Context
import android.location.Address
import android.net.TrafficStats

import com.alremex.common.R
import com.alremex.common.WebServiceException
import com.alremex.common.utils.RepConstants
import com.alremex.common.utils.RetrofitHelper
import com.alremex.common.utils.services.PropertyInfoService

import java.io.IOException
import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

class MapBoxGeocodeService(ctx: Context?) : GeocodeService {
    /**
     * Stays null when the constructor receives no context.
     */
    private var service: MapBoxService? = null

    init {
        if (ctx != null) {
            // Applied to every request: adds access_token from resources, country=us and
            // types=address to the query string.
            val interceptor = PropertyInfoService.getInterceptor(label@ { chain ->
                val oldRequest = chain.request()
                val newUrl = oldRequest.url().newBuilder()
                    .addQueryParameter("access_token", ctx.getString(R.string.mapbox_key))
                    .addQueryParameter("country", "us").addQueryParameter("types", "address")
                    .build()
                val newRequest = oldRequest.newBuilder().url(newUrl)
                // Tags socket traffic from this thread so this service's requests can be told
                // apart in network statistics.
                TrafficStats.setThreadStatsTag(121212)
                return@label chain.proceed(newRequest.build())
            })
            val url = ctx.getString(R.string.mapbox_geocode_url)
            val rl = RetrofitHelper.RetrofitParams(url).setInterceptor(interceptor)
            service = RetrofitHelper.getRetrofit(rl, ctx).create(MapBoxService::class.java)
        }
    }

    private interface MapBoxService {
        /**
         * The query is placed in the URL path, so Retrofit path-encodes it before appending it to
         * the base URL.
         */
        @GET("mapbox.places/{query}.json")
        fun geocode(@Path("query") address: String?): Call<MapBoxResponse>
    }

    @Throws(IOException::class)
    override fun getFromName(address: String, maxResults: Int): List<Address> {
        if (service == null) {
            throw NullPointerException()
        }
        val call = service!!.geocode(address)
        return handleResponse(call, maxResults)
    }

    @Throws(IOException::class)
    override fun getFromPoint(lat: Double, lon: Double, maxResults: Int): List<Address> {
        if (service == null) {
            throw NullPointerException()
        }
        // Reverse lookup reuses the forward endpoint, with "lon,lat" as the query text (Mapbox's
        // order), e.g. "-74.2,40.5".
        val call = service!!.geocode("$lon,$lat")
        return handleResponse(call, maxResults)
    }

    /**
     * Executes synchronously on the caller's thread, so it must run off the main thread, as
     * GeocoderDelegate's background tasks do.
     */
    @Throws(IOException::class)
    private fun handleResponse(
        call: Call<MapBoxResponse>, maxResults: Int, retry: Boolean = true
    ): List<Address> {
        val addresses: MutableList<Address> = ArrayList()
        val execute: retrofit2.Response<MapBoxResponse> = try {
            call.execute()
        } catch (e: SocketTimeoutException) {
            // Retry once on timeout
            if (retry) {
                // A Retrofit Call can run only once, so the retry uses a clone. Passing
                // retry=false means a second timeout is rethrown instead of retried again.
                val clonedCall = call.clone()
                return handleResponse(clonedCall, maxResults, false)
            } else {
                throw e
            }
        }
        if (!execute.isSuccessful) {
            throw WebServiceException(execute.code(), execute.message())
        } else {
            val response = execute.body()
                ?: throw IllegalStateException("No valid response from geocoding service")
            if (response.features == null) {
                throw NullPointerException()
            }
            for (feat in response.features!!) {
                if (feat.placeType == null) {
                    throw NullPointerException()
                }
                // Only features whose placeType contains "address" become results; others are
                // skipped but still count toward the loop's end check.
                if (feat.placeType!!.contains("address")) {
                    val address = Address(RepConstants.LOCALE)
                    if (feat.geometry == null) {
                        throw NullPointerException()
                    }
                    if (feat.geometry!!.coordinates == null) {
                        throw NullPointerException()
                    }
                    // Coordinates arrive as [longitude, latitude], so index 0 is longitude and
                    // index 1 is latitude.
                    address.longitude =
                        (feat.geometry!!.coordinates!![0] as Number).toDouble()
                    address.latitude =
                        (feat.geometry!!.coordinates!![1] as Number).toDouble()
                    val streetNum = if (feat.address != null) {
                        feat?.address!!.toString() + " "
                    } else {
                        ""
                    }
                    address.setAddressLine(0, streetNum + feat.text)
                    if (feat.context != null) {
                        for (context in feat.context!!) {
                            if (context.id == null) {
                                throw NullPointerException()
                            }
                            // Context entries are matched by id prefix: "postcode" sets
                            // postalCode, "place" sets locality and "region" sets adminArea. Any
                            // other prefix is ignored.
                            if (context.id!!.startsWith("postcode")) {
                                address.postalCode = context.text
                            } else if (context.id!!.startsWith("place")) {
                                address.locality = context.text
                            } else if (context.id!!.startsWith("region")) {
                                address.adminArea = context.text
                            }
                        }
                        // Added only when the feature has context, so an address feature without
                        // context produces no result.
                        addresses.add(address)
                    }
                }
                // Checked after each feature, so with maxResults 1 the loop ends as soon as the
                // first address is added.
                if (addresses.size == maxResults) {
                    break
                }
            }
        }
        return addresses
    }

    override fun geocodingSupported(): Boolean {
        return true
    }

    override val apiName: String
        get() = "MapBox"

    override fun reverseGeocodingSupported(): Boolean {
        return true
    }
}

/*
 * Forward-geocodes through the MapQuest HTTP API using Retrofit, as the second service that
 * GeocoderDelegate falls back to. The constructor builds the Retrofit service with an interceptor
 * that adds the API key from resources to every request. getFromName executes a lookup
 * synchronously and maps each returned location to an Address. A non-zero status is logged, not
 * thrown. Reverse lookup is declared unsupported, so the delegate's reverse loop skips this
 * service.
 */
package com.alremex.common.utils.mapping

import android.content.Context
import android.location.Address

import com.alremex.common.R
import com.alremex.common.WebServiceException
import com.alremex.common.models.MQGeocodeResponse
import com.alremex.common.utils.RepConstants
import com.alremex.common.utils.RetrofitHelper
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.PropertyInfoService

import java.io.IOException

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class MapQuestGeocodeService(ctx: Context) : GeocodeService {
    private val mapQuestService: MapQuestService
    private val logger: RemoteLogger

    init {
        logger = RemoteLogger.getLogger(ctx)
        val interceptor = PropertyInfoService.getInterceptor { chain ->
            val oldRequest = chain.request()
            val newUrl = oldRequest.url().newBuilder().addQueryParameter(
                "key", ctx.getString(R.string.mapquest_key)
            ).build()
            // Rebuilds each outgoing request with the key appended to its existing query
            // parameters.
            chain.proceed(oldRequest.newBuilder().url(newUrl).build())
        }
        val url = ctx.getString(R.string.mapquest_geocode_url)
        val rl = RetrofitHelper.RetrofitParams(url).setInterceptor(interceptor)
        mapQuestService = RetrofitHelper.getRetrofit(rl, ctx).create(MapQuestService::class.java)
    }

    interface MapQuestService {
        @GET("address?thumbMaps=false")
        fun geocode(@Query("location") address: String?): Call<MQGeocodeResponse?>

        @GET("reverse?thumbMaps=false")
        fun reverseGeocode(@Query("location") coords: String?): Call<MQGeocodeResponse?>
    }

    @Throws(IOException::class)
    override fun getFromName(address: String, maxResults: Int): List<Address> {
        val addresses: MutableList<Address> = ArrayList()
        val call = mapQuestService.geocode(address)
        // Runs on the caller's thread. A non-2xx HTTP response becomes a WebServiceException.
        val response = call!!.execute()
        if (!response.isSuccessful()) {
            throw WebServiceException(response.code(), response.message())
        }
        val geoResponse = response.body() ?: throw NullPointerException()
        val statusAndMessages = geoResponse.info

        // A missing or non-zero status returns an empty list instead of throwing, so the delegate
        // treats it as "no results" and tries the next service. The messages are logged joined by
        // spaces: for example, ["Bad location"] is logged as "Bad location ".
        if (statusAndMessages!!.statuscode == null || statusAndMessages.statuscode!!.toInt() != 0) { //from MapQuest API: 0 -success, anything else is error
            var messages: StringBuilder? = StringBuilder()
            for (i in statusAndMessages.messages!!.indices) {
                messages!!.append(statusAndMessages.messages!![i].toString()).append(" ")
            }
            logger.warning("Mapquest geocoding failure.  Code " +
                statusAndMessages.statuscode + ": " + messages)
        } else {
            val results = geoResponse.results
            // Every location of every result is added in order, flattened into one list.
            // maxResults is not consulted here.
            for (i in results!!.indices) {
                val locations = results[i]!!.locations
                for (j in locations!!.indices) {
                    val mqAddr = locations[j]
                    val latLng = mqAddr!!.latLng
                    val lat = latLng!!.lat
                    val lon = latLng.lng
                    val address1 = Address(RepConstants.LOCALE)
                    address1.latitude = lat
                    address1.longitude = lon
                    address1.setAddressLine(0, mqAddr.street)
                    address1.locality = mqAddr.adminArea5
                    address1.adminArea = mqAddr.adminArea3
                    address1.postalCode = mqAddr.postalCode
                    addresses.add(address1)
                }
            }
        }
        return addresses
    }

    /**
     * Throws if called. reverseGeocodingSupported returns false, which keeps GeocoderDelegate from
     * calling this method.
     */
    override fun getFromPoint(lat: Double, lon: Double, maxResults: Int): List<Address> {
        throw UnsupportedOperationException("Mapquest reverse geocoding not supported yet")
    }

    override fun geocodingSupported(): Boolean {
        return true
    }

    override val apiName: String
        get() = "MapQuest"

    override fun reverseGeocodingSupported(): Boolean {
        return false
    }
}

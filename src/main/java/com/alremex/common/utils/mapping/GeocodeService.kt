package com.alremex.common.utils.mapping

import android.location.Address
import java.io.IOException

/**
 * A web geocoder that GeocoderDelegate falls back to when the platform geocoder has no answer.
 */
interface GeocodeService {

    /**
     * The service's name, for log messages.
     */
    val apiName: String

    @Throws(IOException::class)
    fun getFromName(address: String, maxResults: Int): List<Address>

    @Throws(IOException::class)
    fun getFromPoint(lat: Double, lon: Double, maxResults: Int): List<Address>

    fun geocodingSupported(): Boolean

    fun reverseGeocodingSupported(): Boolean
}

package com.alremex.common.utils.mapping

import com.google.gson.annotations.SerializedName

/**
 * The parts of a Mapbox geocoding reply (a GeoJSON feature collection) that MapBoxGeocodeService
 * reads.
 */
class MapBoxResponse {

    var features: List<Feature>? = null

    class Feature {
        @SerializedName("place_type")
        var placeType: List<String>? = null
        var geometry: Geometry? = null
        /**
         * The house number; Mapbox sends it as text, but it is read as whatever JSON value came.
         */
        var address: Any? = null
        var text: String? = null
        var context: List<FeatureContext>? = null
    }

    class Geometry {
        /**
         * Longitude, then latitude.
         */
        var coordinates: List<Any>? = null
    }

    /**
     * One enclosing area of a feature, such as "postcode.123" or "place.456", and its name.
     */
    class FeatureContext {
        var id: String? = null
        var text: String? = null
    }
}

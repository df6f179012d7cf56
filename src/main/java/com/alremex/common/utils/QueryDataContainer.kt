package com.alremex.common.utils

import com.alremex.common.utils.services.PropertyInfoService

/**
 * The last search the user entered on each search screen (address, owner, APN), so the screen can
 * show it again. County, state and zip are shared by the searches that use them.
 */
class QueryDataContainer {

    var hasAddressData = false
        private set
    var hasOwnerData = false
        private set
    var hasApnData = false
        private set

    /**
     * The kind of the last address search (zip or city/state).
     */
    var searchType: PropertyInfoService.EAddressType? = null
        private set
    var address: String? = null
        private set
    var unit: String? = null
        private set
    /**
     * The zip, or the city for a city/state address search.
     */
    var zip: String? = null
        private set
    var state: String? = null
        private set
    var county: String? = null
        private set
    var firstName: String? = null
        private set
    var lastName: String? = null
        private set

    @JvmField
    var apn: String? = null

    fun storeAddressSearch(street: String?, unit: String?, cityOrZip: String?, state: String?,
                           type: PropertyInfoService.EAddressType?) {
        this.address = street
        this.unit = unit
        this.zip = cityOrZip
        this.state = state
        this.searchType = type
        hasAddressData = true
    }

    fun storeOwnerSearch(firstName: String?, lastName: String?, county: String?, state: String?, zip: String?) {
        this.firstName = firstName
        this.lastName = lastName
        this.county = county
        this.state = state
        this.zip = zip
        hasOwnerData = true
    }

    fun storeApnSearch(state: String?, county: String?, apn: String?) {
        this.state = state
        this.county = county
        this.apn = apn
        hasApnData = true
    }
}

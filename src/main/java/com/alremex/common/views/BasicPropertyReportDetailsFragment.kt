/*
 * Fills the basic-details tab of a property report with a formatted address header and three HTML
 * blocks: property details, owner info and characteristics. Each block is built as one string and
 * rendered by the parent's setHtml. onCreateView inflates rootView first, then calls the parent,
 * which reads property from the fragment arguments. Only after that can the display methods
 * dereference property with !!.
 */
package com.alremex.common.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alremex.common.R
import com.alremex.common.models.Property
import com.alremex.common.utils.AddressUtils

class BasicPropertyReportDetailsFragment : BasicPropertyReportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.report_basic_details, container, false)
        // The parent fills property here, so this call must come before any property access below;
        // the view it returns is ignored in favour of rootView.
        super.onCreateView(inflater, container, savedInstanceState)
        this.getMainActivity {
            it.track("property_report", "basic_info")
        }

        val addressText = rootView.findViewById(R.id.address) as TextView
        val address = property!!.address
        addressText.setText(AddressUtils().formatAddress(address))

        displayPropertyDetails(property!!)
        displayOwnerInfo(property!!)
        displayCharacteristics(property!!)

        return rootView
    }

    private fun displayOwnerInfo(property: Property) {
        // Lines within the owner block are split by the para_html resource, while mailing address
        // lines use a plain <br>.
        val br = getString(R.string.para_html)

        var sb = property.primaryOwnerName + br
        // append skips blank values, so a missing secondary owner, mailing address or unit adds no
        // empty line.
        sb = append(sb, property.secondaryOwnerName, br)
        sb = append(sb, property.mailingAddress, "<br>")
        sb = append(sb, property.mailingUnit, "<br>")

        var city = property.mailingCity
        val state = property.mailingState
        val zip = property.mailingZip

        // The city line is always added, e.g. "Springfield, IL 62701<br>", even if some parts are
        // blank.
        sb += (city + ", " + state + " " + zip + "<br>")

        this.setHtml(R.id.owner, sb)
    }

    private fun displayPropertyDetails(property: Property) {
        val br = getString(R.string.para_html)

        // The unit line is dropped when blank. The street line and the city/state/zip line are
        // always written.
        var sb = property.streetAddress + "<br>"
        sb = append(sb, property.unit, "<br>")

        var city = property.city
        val state = property.state
        val zip = property.zip

        sb += (city + ", " + state + " " + zip + br)

        // Each row is a label from string resources, non-breaking spaces, then the raw value,
        // ended by the para_html separator.
        sb += getString(R.string.unit_type) + ":&nbsp;&nbsp;" +  property.unitType + br

        sb += getString(R.string.apn) + ":&nbsp;&nbsp; " + property.apn + br
        sb += getString(R.string.cityMuniTwp) + ":&nbsp;&nbsp; " + property.cityMuniTwp + br
        sb += getString(R.string.assessed_value) + ":&nbsp;&nbsp; " + property.assessedValue + br
        sb += getString(R.string.market_value) + ":&nbsp;&nbsp; " + property.marketValue + br
        sb += getString(R.string.tax_amount) + ":&nbsp;&nbsp; " + property.taxAmount + br

        var foreclosureStatus = property.foreclosureStatus
        // The status row appears only when foreclosureStatus is neither null nor empty.
        if (foreclosureStatus != null && foreclosureStatus.length > 0) {
            var fieldTitle = getString(R.string.status)
            var fieldValue: String
            // The comparison ignores case. "NOTICE OF DEFAULT" is shown in red, while "REO SALE"
            // or "reo sale" is shown uncoloured after a non-breaking space.
            if (!foreclosureStatus.equals("REO SALE", true)) {
                fieldValue = "<font color=\"red\">" + foreclosureStatus + "</font>"
            } else {
                fieldValue = "&nbsp;" + foreclosureStatus
            }
            // Two line breaks end the details block after a status row.
            sb += fieldTitle + fieldValue + "<br /><br />"
        }

        this.setHtml(R.id.property_details, sb)
    }

    private fun displayCharacteristics(property: Property) {
        val br = getString(R.string.para_html)
        var sb = getString(R.string.year_built)      + ":&nbsp;&nbsp; " + property.yearBuilt + br

        sb += getString(R.string.building_area)      + ":&nbsp;&nbsp; " + property.buildingArea + br


        // Area and units are joined by a space, e.g. "0.25 acres".
        sb += getString(R.string.lot_size)           + ":&nbsp;&nbsp; " + property.lotArea + " " + property.lotSizeUnits + br

        sb += getString(R.string.num_units)          + ":&nbsp;&nbsp; " + property.numUnits + br

        sb += getString(R.string.bedrooms)           + ":&nbsp;&nbsp;" + property.bedrooms  + br
        sb += getString(R.string.baths)              + ":&nbsp;&nbsp; " + property.bathsTotal + br



        sb += getString(R.string.garage_type)        + ":&nbsp;&nbsp;" + property.garageType + br

        sb += getString(R.string.garage_num_cars)    + property.garageSlots + br



        sb += getString(R.string.total_rooms)        + ":&nbsp;&nbsp;" + property.totalRooms  + br
        sb += getString(R.string.fireplace)          + ":&nbsp;&nbsp;" + property.fireplace + br

        sb += getString(R.string.zoning)        + ":&nbsp;&nbsp;" + property.zoning + br

        sb += getString(R.string.pool)          + ":&nbsp;&nbsp;" + property.pool  + br
        sb += getString(R.string.use_code)             + ":&nbsp;&nbsp;" + property.useCode + br
        sb += getString(R.string.basement)           + ":&nbsp;&nbsp;" + property.basement + br

        // A final break adds space after the last row.
        sb += "<br>"

        this.setHtml(R.id.characteristics, sb)
    }
}

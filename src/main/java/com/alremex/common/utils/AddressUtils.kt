/*
 * Keeps a two-way table between US state names and their two-letter codes, turns an android
 * Address into a one- or two-line display string, and opens turn-by-turn navigation to an address.
 * formatAddress starts from the first address line, strips a trailing "locality, state postal,
 * USA" tail that uses either the given admin area or its table lookup, title-cases what is left,
 * then appends locality, admin area and postal code. showDirections builds a navigation intent
 * aimed at the Maps app and shows a dialog when nothing can handle it. The single shared instance
 * is created lazily by getInstance, so the table is built once.
 */
package com.alremex.common.utils

import android.content.Intent
import android.location.Address
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.alremex.common.utils.collections.CaseInsensitiveMap
import org.apache.commons.lang.WordUtils

class AddressUtils {
    /**
     * Holds both name-to-code and code-to-name entries, so one lookup converts in either
     * direction: states["TEXAS"] gives "TX" and states["TX"] gives "TEXAS". No full name is two
     * letters long, so the two halves never overwrite each other.
     */
    private val states: CaseInsensitiveMap<String, String> = CaseInsensitiveMap()

    init {
        states["ALABAMA"] = "AL"
        states["ALASKA"] = "AK"
        states["ARIZONA"] = "AZ"
        states["ARKANSAS"] = "AR"
        states["CALIFORNIA"] = "CA"
        states["COLORADO"] = "CO"
        states["CONNECTICUT"] = "CT"
        states["DELAWARE"] = "DE"
        states["FLORIDA"] = "FL"
        states["GEORGIA"] = "GA"
        states["HAWAII"] = "HI"
        states["IDAHO"] = "ID"
        states["ILLINOIS"] = "IL"
        states["INDIANA"] = "IN"
        states["IOWA"] = "IA"
        states["KANSAS"] = "KS"
        states["KENTUCKY"] = "KY"
        states["LOUISIANA"] = "LA"
        states["MAINE"] = "ME"
        states["MARYLAND"] = "MD"
        states["MASSACHUSETTS"] = "MA"
        states["MICHIGAN"] = "MI"
        states["MINNESOTA"] = "MN"
        states["MISSISSIPPI"] = "MS"
        states["MISSOURI"] = "MO"
        states["MONTANA"] = "MT"
        states["NEBRASKA"] = "NE"
        states["NEVADA"] = "NV"
        states["NEW HAMPSHIRE"] = "NH"
        states["NEW JERSEY"] = "NJ"
        states["NEW MEXICO"] = "NM"
        states["NEW YORK"] = "NY"
        states["NORTH CAROLINA"] = "NC"
        states["NORTH DAKOTA"] = "ND"
        states["OHIO"] = "OH"
        states["OKLAHOMA"] = "OK"
        states["OREGON"] = "OR"
        states["PENNSYLVANIA"] = "PA"
        states["RHODE ISLAND"] = "RI"
        states["SOUTH CAROLINA"] = "SC"
        states["SOUTH DAKOTA"] = "SD"
        states["TENNESSEE"] = "TN"
        states["TEXAS"] = "TX"
        states["UTAH"] = "UT"
        states["VERMONT"] = "VT"
        states["VIRGINIA"] = "VA"
        states["WASHINGTON"] = "WA"
        states["WEST VIRGINIA"] = "WV"
        states["WISCONSIN"] = "WI"
        states["WYOMING"] = "WY"
        states["DISTRICT OF COLUMBIA"] = "DC"

        // Reverse entries, used when the admin area arrives as a code and the stripped tail spells
        // out the full state name.
        states["AL"] = "ALABAMA"
        states["AK"] = "ALASKA"
        states["AZ"] = "ARIZONA"
        states["AR"] = "ARKANSAS"
        states["CA"] = "CALIFORNIA"
        states["CO"] = "COLORADO"
        states["CT"] = "CONNECTICUT"
        states["DE"] = "DELAWARE"
        states["FL"] = "FLORIDA"
        states["GA"] = "GEORGIA"
        states["HI"] = "HAWAII"
        states["ID"] = "IDAHO"
        states["IL"] = "ILLINOIS"
        states["IN"] = "INDIANA"
        states["IA"] = "IOWA"
        states["KS"] = "KANSAS"
        states["KY"] = "KENTUCKY"
        states["LA"] = "LOUISIANA"
        states["ME"] = "MAINE"
        states["MD"] = "MARYLAND"
        states["MA"] = "MASSACHUSETTS"
        states["MI"] = "MICHIGAN"
        states["MN"] = "MINNESOTA"
        states["MS"] = "MISSISSIPPI"
        states["MO"] = "MISSOURI"
        states["MT"] = "MONTANA"
        states["NE"] = "NEBRASKA"
        states["NV"] = "NEVADA"
        states["NH"] = "NEW HAMPSHIRE"
        states["NJ"] = "NEW JERSEY"
        states["NM"] = "NEW MEXICO"
        states["NY"] = "NEW YORK"
        states["NC"] = "NORTH CAROLINA"
        states["ND"] = "NORTH DAKOTA"
        states["OH"] = "OHIO"
        states["OK"] = "OKLAHOMA"
        states["OR"] = "OREGON"
        states["PA"] = "PENNSYLVANIA"
        states["RI"] = "RHODE ISLAND"
        states["SC"] = "SOUTH CAROLINA"
        states["SD"] = "SOUTH DAKOTA"
        states["TN"] = "TENNESSEE"
        states["TX"] = "TEXAS"
        states["UT"] = "UTAH"
        states["VT"] = "VERMONT"
        states["VA"] = "VIRGINIA"
        states["WA"] = "WASHINGTON"
        states["WV"] = "WEST VIRGINIA"
        states["WI"] = "WISCONSIN"
        states["WY"] = "WYOMING"
        states["DC"] = "DISTRICT OF COLUMBIA"
    }

    @JvmOverloads
    fun formatAddress(address: Address, singleLine: Boolean = false, ): String {
        // Without a first address line the result is an empty string, even when locality, admin
        // area or postal code are present.
        var addrStr = address.getAddressLine(0) ?: return ""

        // Stripping, title-casing and the line break only happen when at least one of the parts
        // appended below exists, so the tail is never removed without being re-added.
        if (address.locality != null || address.adminArea != null ||
            address.postalCode != null) {

            // Four variants cover the admin area as given and as its table lookup, each with a
            // "Usa" and a "USA" suffix. Example: "1 MAIN ST, Austin, TX 78701, USA" with locality
            // Austin, admin area TX and postal code 78701 matches the third pattern and becomes "1
            // MAIN ST".
            addrStr = addrStr.replace(
                ", " + address.locality + ", " + address.adminArea + " "
                        + address.postalCode + ", Usa", "")
            addrStr = addrStr.replace(
                ", " + address.locality + ", "
                        + states[address.adminArea] + " " + address.postalCode + ", Usa", "")
            addrStr = addrStr.replace(
                ", " + address.locality + ", " + address.adminArea + " "
                        + address.postalCode + ", USA", "")
            addrStr = addrStr.replace(
                ", " + address.locality + ", "
                        + states[address.adminArea] + " " + address.postalCode + ", USA", "")
            // capitalizeFully lowercases and then capitalizes each word, so "1 MAIN ST" becomes "1
            // Main St". This runs before the tail is appended, so the admin area and postal code
            // below keep their original case.
            addrStr = WordUtils.capitalizeFully(addrStr)



            // In two-line mode the street sits on the first line and the city/state/zip on the
            // second. In single-line mode they are joined only by the leading space of the
            // locality part.
            if(!singleLine) {
                addrStr += "\n"
            }
        }

        addrStr += if (address.locality != null) {
            " " + WordUtils.capitalizeFully(address.locality)
        } else {
            ""
        }

        // The comma appears only when both sides exist, giving "1 Main St\n Austin, TX 78701".
        addrStr += if (address.locality != null && address.adminArea != null) {
            ","
        } else {
            ""
        }

        addrStr += if (address.adminArea != null) {
            " " + address.adminArea
        } else {
            ""
        }

        addrStr += if (address.postalCode != null) {
            " " + address.postalCode
        } else {
            ""
        }

        return addrStr
    }

    /**
     * Setting the package limits resolution to the Maps app, so no chooser appears. A null
     * resolveActivity means it cannot handle the intent, and calling startActivity in that case
     * would throw ActivityNotFoundException.
     */
    fun showDirections(address: String, activity: FragmentActivity) {
        val uri = Uri.parse("google.navigation:q=" + Uri.encode(address))
        val mapIntent = Intent(Intent.ACTION_VIEW, uri)

        mapIntent.setPackage("com.google.android.apps.maps")

        // Attempt to start an activity that can handle the Intent
        if (mapIntent.resolveActivity(activity.packageManager) == null) {
            DialogUtils.getInstance(activity)
                .showDialog("Google Maps is required for this feature", context = activity)
        } else {
            activity.startActivity(mapIntent)
        }
    }

    companion object {
        private var instance: AddressUtils? = null

        /**
         * The instance is created on the first call and the same one is returned afterwards.
         */
        fun getInstance(): AddressUtils {
            if (instance == null) {
                instance = AddressUtils()
            }
            return instance ?: throw NullPointerException()
        }
    }
}

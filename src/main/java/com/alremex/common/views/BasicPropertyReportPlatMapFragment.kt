/*
 * Shows a property's plat map and lets the user email a property report. onCreateView unwraps the
 * Property passed in the fragment arguments, stores it in the property field, shows its formatted
 * address and calls handlePlatMap. handlePlatMap waits for the MainActivity callback, then picks a
 * branch from mapType: it decodes a Base64 PNG into the PhotoView, passes oversized maps to
 * FileHelper.shareFile, or shows an explanatory dialog. The share button goes through onClick to
 * shareButtonClicked, which reads the same stored property to build the email.
 */
package com.alremex.common.views

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.chrisbanes.photoview.PhotoView
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.Property
import com.alremex.common.utils.AddressUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.EmailHelper
import com.alremex.common.utils.FileHelper
import com.alremex.common.utils.KUtils

import org.parceler.Parcels

class BasicPropertyReportPlatMapFragment : BaseFragment(), View.OnClickListener {
    /**
     * Limit in decoded bytes, not Base64 characters: a map that decodes to 200,000 bytes exceeds
     * it and takes the share path instead of the PhotoView.
     */
    val MAX_SIZE = 135000

    /**
     * Filled in onCreateView; shareButtonClicked checks it for null before building the report.
     */
    private var property : Property? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.report_basic_plat_map, container, false)

        getMainActivity(GenericCallback<MainActivity> { activity ->
            activity.track("property_report", "plat_map")
        })

        // The arguments must be present and hold the parcel under this exact key, or the non-null
        // assertion throws before any view is filled.
        property = Parcels.unwrap<Property>(arguments!!.getParcelable<Parcelable>("com.alremex.common.propertyData"))

        val addressView = rootView.findViewById<TextView>(R.id.address)
        addressView.text = AddressUtils().formatAddress(property!!.address)

        handlePlatMap(property!!)

        return rootView
    }

    private fun handlePlatMap(property : Property) {
        val mapType = property.mapType

        // All branching runs inside the activity callback, because the dialogs need the activity;
        // the activity is asserted non-null.
        getMainActivity(KUtils.callback { activity: MainActivity? ->
            val dialogUtils = DialogUtils.getInstance(activity!!)

            // An unrecognized mapType matches none of the branches below, so no image and no
            // dialog are shown.
            if (mapType == "DATA") {
                // Missing or empty data gets the same message as the NONE type.
                if (property.mapData == null  ||  property.mapData!!.isEmpty()) {
                    dialogUtils.showDialog("Map is not currently available.", context = activity)
                } else {
                    val mapBytes = Base64.decode(property.mapData, Base64.DEFAULT)

                    val mapEncoding = property.mapEncoding

                    // PNG is the only encoding displayed; any other value, including null, is
                    // logged and named in the dialog.
                    if (mapEncoding == "PNG") {
                        // don't display very large images
                        if (mapBytes.size > MAX_SIZE) {
                            val fh = FileHelper()
                            // Hands the property's platMapData to FileHelper under a name built
                            // from the street address, with any failure reported through the
                            // callback.
                            fh.shareFile(property.platMapData, "map_" + property.streetAddress + ".png", "image/png", "View map image", activity,
                                KUtils.callback { throwable: Throwable ->
                                    logger.severe("Error displaying plat map", throwable)
                                    dialogUtils.showDialog("Error displaying plat map", context = activity)
                                })
                        } else {
                            val imageView = rootView.findViewById<PhotoView>(R.id.plat_map)
                            // Exceptions thrown while decoding or setting the bitmap are logged
                            // and shown to the user rather than ending the fragment.
                            try {
                                imageView.setImageBitmap(BitmapFactory.decodeByteArray(mapBytes, 0, mapBytes.size))
                            } catch (e : Exception) {
                                logger.severe("Error displaying plat map", e)
                                dialogUtils.showDialog("Error displaying plat map", context = activity)
                            }
                        }
                    } else {
                        logger.severe("Attempt to load plat map in " + mapEncoding + " format")
                        dialogUtils.showDialog("This image format (" + mapEncoding + ") is not currently supported.", context = activity)
                    }
                }
            } else if (mapType.compareTo("URL") == 0) {
                logger.severe("Attempt to load URL type map - I thought that was obsolete")
                dialogUtils.showDialog("This map type is not currently supported.", context = activity)
            } else if (mapType.compareTo("NONE") == 0) {
                dialogUtils.showDialog("Map is not currently available.", context = activity)
            } else if (mapType.compareTo("DISCARDED") == 0) {
                dialogUtils.showDialog("A mobile map is not available for this property address.", context = activity)
            }
        })
    }

    override fun onClick(v: View) {
        // Only the share button id is handled; clicks from any other view are ignored.
        when (v.id) {
            R.id.shareBtn    -> {
                shareButtonClicked()
            }
        }
    }

    private fun shareButtonClicked() {
        getMainActivity(GenericCallback<MainActivity> { activity ->
            activity.track("property_report", "share")

            if (property == null)
                logger.severe("Attempt to send property email report with no property data")
            else {
                val body = PropertyInfoDisplay.buildEmailReport(property, activity, true)
                val message = EmailHelper.MailMessage(activity)
                // Fills the subject format string from resources with the formatted address; true
                // is passed as the second argument to formatAddress.
                message.subject = String.format(resources.getString(R.string.property_report_subject), AddressUtils.getInstance().formatAddress(property!!.address, true))
                message.body = body
                message.chooserMessage = resources.getString(R.string.email_chooser_message_property)
                EmailHelper(activity).sendEmail(message)
            }
        })
    }
}

/*
 * Shows an estimate report and lets the user email it as a PDF. When the view is created, the
 * fragment reads the estimate type from its arguments, picks a renderer for that type, draws the
 * estimate into the inflated layout, applies branding and records a view event. The Send button
 * checks connectivity and then opens SendReportDialogFragment, whose dialog collects and validates
 * an address. The nested EstimateType enum maps each type to the tracking category used for both
 * view and share events. sendPdf dereferences renderer and type, so it relies on onCreateView's
 * callback having set both first.
 */
package com.alremex.common.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.SimpleCallback
import com.alremex.common.activities.MainActivity
import com.alremex.common.controllers.EstimateRenderer
import com.alremex.common.controllers.NetsheetsEstimateRenderer
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.EmailHelper
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.Toaster
import com.alremex.common.utils.logging.RemoteLogger

class EstimateResultFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set from the "type" argument and stays null if that argument is missing.
     */
    protected var type: EstimateType? = null
    /**
     * Chosen once in onCreateView; sendPdf reuses this same instance to build and send the PDF.
     */
    private var renderer: EstimateRenderer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.estimate_results, container, false)
        // The rendering work runs inside this callback, so logger, type and renderer are set only
        // once getMainActivity delivers the activity, while the button below is wired straight
        // away.
        getMainActivity(object : GenericCallback<MainActivity> {
            override fun done(activity: MainActivity) {
                this@EstimateResultFragment.logger = RemoteLogger.Instance.getLogger(activity)
                val args = this@EstimateResultFragment.arguments
                // The string must match an EstimateType constant name exactly, because valueOf
                // throws IllegalArgumentException for any other value.
                val typeName = args!!.getString("type")
                if (typeName == null) {
                    logger!!.severe("Must pass type to estimate result fragment")
                } else {
                    type = EstimateType.valueOf(typeName)
                }

                // Netsheet types get NetsheetsEstimateRenderer, while PITI and AFFORDABILITY fall
                // through to the generic EstimateRenderer in the null check below.
                if (type === EstimateType.BUYER_NETSHEET || type === EstimateType.SELLER_NETSHEET) {
                    renderer = NetsheetsEstimateRenderer(args!!, activity)
                }

                if (renderer == null) {
                    renderer = EstimateRenderer(args!!, activity)
                }
                renderer!!.renderEstimate(rootView)

                Resource.setBranding(rootView, activity)

                // Example: typeName "BUYER_NETSHEET" records the action
                // "buyer_netsheet_report_view" under the category "netsheets".
                activity.track(type!!.trackingCategory, typeName!!.toLowerCase() + "_report_view")
            }
        })

        // The layout's shared mainBtn is relabelled and reused as the send action.
        val btn = rootView.findViewById<View>(R.id.mainBtn) as Button
        btn.text = getString(R.string.send)
        btn.setOnClickListener(this)

        return rootView
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mainBtn -> startPdfSend()
        }
    }

    /**
     * process to send the PDF
     */
    private fun startPdfSend() {
        val activity = activity!!
        // The address dialog opens only when online; offline, a short error toast is shown and
        // nothing else happens.
        if (AppUtils.getInstance(activity).isOnline(activity)) {
            val dialog = SendReportDialogFragment()
            dialog.show(activity.supportFragmentManager, "pdf")
        } else {
            Toast.makeText(activity, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
        }
    }

    // Send the PDF
    fun sendPdf(email: String) {
        // Each of the two callbacks below hides the progress indicator shown here, on success and
        // on error alike.
        showProgress()

        getMainActivity(object : GenericCallback<MainActivity> {
            override fun done(activity: MainActivity) {
                renderer!!.sendPdf(email, activity,
                        object : SimpleCallback {
                            override fun done() {
                                hideProgress()
                                Toaster.toast(activity, R.string.send_pdf_success, Toast.LENGTH_SHORT).show()
                                // The share event name is built from the enum constant name, so
                                // PITI gives "piti_report_share" under "calculators".
                                activity.track(type!!.trackingCategory, type!!.name.toLowerCase() + "_report_share")
                            }
                        },
                        object : GenericCallback<Throwable> {
                            override fun done(t: Throwable?) {
                                hideProgress()
                                Toast.makeText(activity, R.string.send_pdf_error, Toast.LENGTH_SHORT).show()
                                logger!!.severe("Error sending pdf report", t)
                            }

                        })
            }
        })
    }

    /**
     * Constant names double as the accepted "type" argument values and, lowercased, as the prefix
     * of tracking event names.
     */
    enum class EstimateType {
        PITI {
            override val trackingCategory: String
                get() = "calculators"
        },
        AFFORDABILITY {
            override val trackingCategory: String
                get() = "calculators"
        },
        BUYER_NETSHEET {
            override val trackingCategory: String
                get() = "netsheets"
        },
        SELLER_NETSHEET {
            override val trackingCategory: String
                get() = "netsheets"
        };

        abstract val trackingCategory: String
    }

    class SendReportDialogFragment : DialogFragment() {
        protected var alertReady = false
        /**
         * Read by EmailOnShowListener and SendReportClickListener to reach the positive button and
         * to dismiss the dialog after valid input.
         */
        var alertDialog: AlertDialog? = null
        /**
         * Kept so the click listener can find the error TextView inside the inflated layout.
         */
        var aView: View? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = getActivity() as MainActivity?
            val context: Context = activity!!

            val builder = AlertDialog.Builder(context)
            val inflater = getActivity()!!.layoutInflater
            aView = inflater.inflate(R.layout.dialog_send_report, null)
            builder.setView(aView)

            val email = aView!!.findViewById<View>(R.id.email) as EditText

            // The empty handlers only make the buttons exist; the positive button's click is
            // replaced when the dialog is shown, so its default dismiss never runs.
            builder.setPositiveButton(android.R.string.ok) { _, _ -> }
            builder.setNegativeButton(android.R.string.cancel) { _, _ -> }

            alertDialog = builder.create()

            val emailHelper = EmailHelper(getActivity()!!)

            // The listener is attached here because the dialog's buttons only exist once it has
            // been shown.
            alertDialog!!.setOnShowListener(EmailOnShowListener(email = email, emailHelper = emailHelper, fragment = this, activity = activity))

            return alertDialog as AlertDialog
        }

        /**
         * Returns true when the field is empty, meaning validation failed; a non-null errorText is
         * filled with the message and shown in that case, and hidden otherwise.
         */
        fun validateNotEmpty(value: EditText, errorText: TextView?, errorMessage: Int, context: Context?): Boolean {
            val anError: Boolean
            if (StringUtilities.isEmpty(value.text.toString())) {
                anError = true
                if (errorText != null) {
                    errorText.text = context!!.resources.getString(errorMessage)
                    errorText.visibility = View.VISIBLE
                }
            } else {
                anError = false
                errorText?.visibility = View.GONE
            }

            return anError
        }

        override fun onStart() {
            super.onStart()

            // Buttons are tinted here rather than in onCreateDialog because getButton returns null
            // until the dialog has been shown; the ?. calls skip buttons that were never set, such
            // as the neutral one.
            val primaryColor = Resource.getColor(activity, R.color.accent)

            val dialog = getDialog() as AlertDialog

            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton?.setTextColor(primaryColor)

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton?.setTextColor(primaryColor)

            val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            neutralButton?.setTextColor(primaryColor)
        }
    }
}

/*
 * Asks the user for an email address through SendDocumentDialog, then sends a property's
 * transaction document by PropertyInfoService, with the request shape chosen by the configured
 * data provider. The public sendDocument saves its arguments and a formatted subject in fields and
 * shows the dialog with a Callback. When the dialog reports done, Callback reads those fields and
 * calls the private sendDocument, which picks a DocumentGetter from Settings, shows progress and
 * hands off. The public method must run first, because Callback dereferences the fields with !!
 * and would throw otherwise.
 */
package com.alremex.common.utils

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonObject
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.models.Property
import com.alremex.common.utils.services.PropertyInfoService
import com.alremex.common.utils.services.WebServiceBody
import com.alremex.common.utils.services.WebServiceResult
import com.alremex.common.views.SendDocumentDialog

import java.io.Serializable

class PropertyDocumentSender : Serializable {

    /**
     * These fields are transient, so Java serialization skips them and a deserialized sender has
     * them all null, which makes Callback's !! dereferences throw.
     */
    @Transient private var context: FragmentActivity? = null
    @Transient private var property: Property? = null
    @Transient private var transHist: Property.TransactionHistory? = null
    @Transient private var subject: String? = null
    @Transient private var callback: GenericCallback<WebServiceResult<WebServiceBody>>? = null
    @Transient private var failure: GenericCallback<Throwable>? = null

    fun sendDocument(activity: FragmentActivity, property: Property, transHist: Property.TransactionHistory,
 callback: GenericCallback<WebServiceResult<WebServiceBody>>, failure: GenericCallback<Throwable>)
    {
        this.property = property
        this.transHist = transHist
        context = activity
        this.callback = callback
        this.failure = failure

        val subjectTmpl = activity.getString(R.string.document_email_subject)
        // The template gets two arguments in order: the transaction's documentType first, then the
        // property's streetAddress.
        subject = String.format(subjectTmpl, transHist.documentType, property.streetAddress)
        val dialog = SendDocumentDialog()
        dialog.arguments = Bundle().apply {
            // Callback is an inner class, so the dialog's copy carries a reference to this sender
            // and reaches the fields saved above.
            putSerializable("callback", Callback() as Serializable)
            putString("subject", subject)
        }
        DialogUtils.getInstance(activity).showDialogFragment(dialog, "document", activity)
    }

    private fun sendDocument(ctx: FragmentActivity?, property: Property, transHist: Property.TransactionHistory,
                     email: String, subject: String, body: String,
                     callback: GenericCallback<WebServiceResult<WebServiceBody>>,
                     failure: GenericCallback<Throwable>)
    {
        // Throws a NullPointerException when the activity is null, which happens if the public
        // sendDocument never set the context field.
        val context: Context = ctx!!
        val setting = Settings(context)
        val getter: DocumentGetter
        // Providers are checked in a fixed order: Black Knight wins even if another flag is also
        // set. CoreLogic and unknown providers throw directly to the caller rather than going
        // through the failure callback, and no progress is shown for them.
        if (setting.isBlackKnight(context)) {
            getter = BlackKnightDocumentGetter()
        }
        else if (setting.isCoreLogic(context)) {
            throw IllegalStateException("CoreLogic documents not supported")
        }
        else if (setting.isDataTrace(context)) {
            getter = DataTraceDocumentGetter()
        }
        else
            throw IllegalStateException("Unrecognized data provider ${Settings(context).dataProvider!!}")

        // Progress is shown only after a getter has been chosen, so a provider error never leaves
        // a spinner on screen.
        DialogUtils.getInstance(context).showProgress(ctx)
        getter.sendDocument(property, transHist, ctx, email, subject, body, callback, failure)
    }


    private interface DocumentGetter {
        fun sendDocument(property: Property, transactionHistory: Property.TransactionHistory, activity: FragmentActivity,
                         email: String, subject: String, body: String,
                         callback: GenericCallback<WebServiceResult<WebServiceBody>>, failure: GenericCallback<Throwable>)
    }


    private inner class Callback : SendDocumentDialog.DocumentCallback {

        override fun done(email: String, subject: String) {
            // The email and subject come from the dialog, while the subject formatted earlier is
            // passed in the body position.
            sendDocument(context, property!!, transHist!!, email, subject, this@PropertyDocumentSender.subject!!,
                callback!!, failure!!)
        }

        override fun canceled() {
            // Cancelling is reported as a successful completion with a null result, so callers
            // must treat null as "user cancelled".
            callback!!.done(null)
        }
    }


    private inner class BlackKnightDocumentGetter : DocumentGetter {

        override fun sendDocument(property: Property, transactionHistory: Property.TransactionHistory, activity: FragmentActivity, email: String, subject: String, body: String, callback: GenericCallback<WebServiceResult<WebServiceBody>>, failure: GenericCallback<Throwable>) {
            val fips = property.fips
            val apn = property.apn
            val recDate = transactionHistory.recordingDate
            val docNum = transactionHistory.documentNumber
            // Black Knight identifies the document by FIPS code, APN and recording date, with the
            // document number passed separately.
            val other = JsonObject().apply {
                addProperty("fips", fips)
                addProperty("apn", apn)
                addProperty("recDate", recDate)
            }
            // Both getters make this same service call and differ only in the JSON built for the
            // other argument.
            PropertyInfoService.getInstanceHO(activity) {
                it.sendDocument(docNum, email, subject, body, other, activity, callback, failure)
            }
        }
    }


    private inner class DataTraceDocumentGetter : DocumentGetter {

        override fun sendDocument(property: Property, transactionHistory: Property.TransactionHistory, activity: FragmentActivity, email: String, subject: String, body: String, callback: GenericCallback<WebServiceResult<WebServiceBody>>, failure: GenericCallback<Throwable>) {
            val addr = property.streetAddress
            val city = property.city
            val state = property.state
            val docNum = transactionHistory.documentNumber
            // DataTrace identifies the document by street address, city, state code and the
            // transaction's cmtIdentifier instead of parcel identifiers.
            val other = JsonObject().apply {
                addProperty("streetAddress", addr)
                addProperty("city", city)
                addProperty("stateCode", state)
                addProperty("cmtIdentifier", transactionHistory.cmtIdentifier)
            }
            PropertyInfoService.getInstanceHO(activity) {
                it.sendDocument(docNum, email, subject, body, other, activity, callback, failure)
            }
        }
    }
}

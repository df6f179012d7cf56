/*
 * Builds the order-title email for an optional property and tells whether that feature is on. The
 * feature is on only when Settings holds a non-empty order title email. Callers should check
 * isOrderTitleEnabled first, since generateMessage dereferences that email with !! when the rep is
 * not copied.
 */
package com.alremex.common.utils

import android.app.Activity

import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.models.Property
import com.alremex.common.views.PropertyInfoDisplay

object OrderTitle {
    private var storage: LocalStorage? = null

    @JvmStatic
    fun isOrderTitleEnabled(context: Activity): Boolean {
        if (storage == null)
            storage = AppUtils.getInstance(context).localStorage
        val orderTitleEmail = Settings(context).orderTitleEmail
        return (orderTitleEmail != null && orderTitleEmail.isNotEmpty())
    }

    @JvmStatic
    fun generateMessage(context: Activity, propertyInfo: Property? = null): EmailHelper.MailMessage {
        val res = context.resources
        val subjectFormat = res.getString(R.string.order_title_subject)
        val appName = Resource.getString(context, R.string.app_name)
        val settings = Settings(context)
        val orderTitleEmail = settings.orderTitleEmail
        val subject = String.format(subjectFormat, appName)
        val body: String
        var postSigBody: String? = null
        // Without a property the plain body is used and no report is attached.
        if (propertyInfo == null) {
            body = res.getString(R.string.order_title_body)
        } else {
            val bodyFormat = res.getString(R.string.order_title_body_address)
            // The address line is the street, an optional UNIT part, then city, state and zip. S,
            // U, C, ST and Z give "S UNIT U, C ST Z", or "S, C ST Z" with an empty unit.
            val builder = StringBuilder().append(propertyInfo.streetAddress)
            if (propertyInfo.unit.isNotEmpty())
                builder.append(" UNIT ")
                        .append(propertyInfo.unit)
            builder.append(", ")
                    .append(propertyInfo.city).append(" ")
                    .append(propertyInfo.state).append(" ")
                    .append(propertyInfo.zip)
            body = String.format(bodyFormat, builder.toString())
            postSigBody = PropertyInfoDisplay.buildEmailReport(propertyInfo, context, false)
        }
        val message = EmailHelper.MailMessage(context)
        message.body = body
        message.subject = subject
        // When the rep is copied, both addresses go into the array, with the order title address
        // first.
        if (settings.ccRepOnOrderTitle())
            message.address = arrayOf(orderTitleEmail, settings.repEmail)
        else
            message.setAddress(orderTitleEmail!!)

        if (postSigBody != null)
            message.postSigBody = postSigBody
        return message
    }
}

/*
 * Abstract base for property-report tabs. It unwraps the Property from the fragment arguments and
 * offers helpers that write plain text, HTML or spanned text into views found under rootView. It
 * also reacts to the share button by emailing a report. Subclasses inflate rootView, call this
 * onCreateView, and then use the helpers.
 */
package com.alremex.common.views

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alremex.common.R
import com.alremex.common.models.Property
import com.alremex.common.utils.AddressUtils
import com.alremex.common.utils.EmailHelper
import com.alremex.common.utils.StringUtilities

import org.parceler.Parcels

abstract class BasicPropertyReportFragment : BaseFragment(), View.OnClickListener {

    /**
     * Exposed as a plain field for Java callers rather than through a getter and setter.
     */
    @JvmField
    var property: Property? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Throws if the fragment was created without arguments. The key must hold a
        // Parcels-wrapped Property.
        val bundle = arguments!!
        property = Parcels.unwrap(bundle.getParcelable("com.alremex.common.propertyData"))

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Returns string unchanged when value is blank, otherwise adds value and postfix, e.g.
     * ("A<br>", "Unit 5", "<br>") gives "A<br>Unit 5<br>".
     */
    fun append(string: String, value: String, postfix: String): String {
        if (StringUtilities.isNotBlank(value)) {
            return string + value + postfix
        } else {
            return string
        }
    }

    fun setHtml(resourceId: Int, text: String) {
        val view = this.rootView.findViewById(resourceId) as TextView
        // Html.fromHtml turns tags such as <br>, <b> and <font color> into styled text.
        view.setText(Html.fromHtml(text))
    }

    fun setText(resourceId: Int, text: String?) {
        val view = this.rootView.findViewById(resourceId) as TextView
        // Null or empty text shows the "--" placeholder instead.
        if (StringUtilities.isEmpty(text)) {
            view.setText("--")
        } else {
            view.setText(text)
        }
    }

    fun roundCurrency(resourceId: Int, text: String) {
        // The shortened currency goes through setText, so an empty result also shows "--".
        setText(resourceId, StringUtilities.formatCurrencyShort(text))
    }

    /**
     * Every span is set on just the newly appended range, e.g. length 10 plus "Price" covers 10 to
     * 15. EXCLUSIVE_EXCLUSIVE keeps later appends from inheriting the styling. The same builder is
     * returned for chaining.
     */
    fun addText(sb: SpannableStringBuilder, text: String, vararg spans: Any): SpannableStringBuilder {
        var start = sb.length
        var end = start + text.length
        sb.append(text)
        spans.forEach {
            sb.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    override fun onClick(v: View) {
        if (v.id == R.id.shareBtn) {
            shareButtonClicked()
        }
    }

    private fun shareButtonClicked() {
        getMainActivity {
            it.track("property_report", "share");

            val data = property

            // Without property data, only an error is logged and no email is built.
            if (data == null) {
                logger.severe("Attempt to send property email report with no property data")
            } else {
                var context = it as Context
                val body = PropertyInfoDisplay.buildEmailReport(data, context, true)

                val message = EmailHelper.MailMessage(context)
                val subjectTemplate = resources.getString(R.string.property_report_subject)
                val address = data.address
                val omitZip = true
                // The subject uses the address without its zip, placed into the resource template
                // by String.format.
                val address_formatted = AddressUtils.getInstance().formatAddress(address, omitZip)
                val subject = String.format(subjectTemplate, address_formatted)
                message.subject = subject
                message.body = body
                val chooser_message = resources.getString(R.string.email_chooser_message_property)
                message.chooserMessage = chooser_message
                EmailHelper(context).sendEmail(message)
            }
        }
    }
}

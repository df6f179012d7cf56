/*
 * Validates the address typed into the send-report dialog before letting the dialog close.
 * EmailOnShowListener runs when the dialog appears and installs SendReportClickListener on the
 * positive button. That listener checks the field first for emptiness and then for format, showing
 * the matching error beneath it. Only on valid input does it dismiss the dialog and pass the
 * address to the activity's sendPdf.
 */
package com.alremex.common.views

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.utils.EmailHelper

internal class EmailOnShowListener(
        val email: EditText,
        val emailHelper: EmailHelper,
        val fragment: EstimateResultFragment.SendReportDialogFragment,
        val activity: MainActivity?) : DialogInterface.OnShowListener {
    // Replaces the positive button handler so the dialog stays open on invalid input
    override fun onShow(dialog: DialogInterface) {
        val button = fragment.alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener(SendReportClickListener(this))
    }
}

private class SendReportClickListener(private val owner: EmailOnShowListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val dlg = owner.fragment
        val email = owner.email
        val emailError = dlg.aView!!.findViewById<View>(R.id.email_error) as TextView
        var anError = dlg.validateNotEmpty(email, emailError, R.string.error_email_missing, dlg.activity)

        val emailAddress = email.text.toString()
        if (!anError) {
            // The format check runs only after the emptiness check passes, so an empty field shows
            // the missing-address message rather than the invalid-address one.
            anError = !owner.emailHelper.validEmail(emailAddress)
            if (anError) {
                emailError.text = dlg.activity!!.getString(R.string.error_email_invalid)
                emailError.visibility = View.VISIBLE
            }
        }

        if (!anError) {
            dlg.alertDialog!!.dismiss()
            owner.activity!!.sendPdf(emailAddress)
        }
    }
}

/*
 * Turns a WebServiceResult into a Callback call or an error dialog. An OK result calls success().
 * A TERMS result registers a broadcast receiver and asks DialogUtils to show the terms error. That
 * receiver later reports termsAccepted or termsRejected. EXPIRED_PASSWORD hands off to the
 * activity as a PasswordChange. The other codes show a non-cancelable dialog whose OK button calls
 * error().
 */
package com.alremex.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alremex.common.PasswordChange
import com.alremex.common.R
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.PropertyInfoService
import com.alremex.common.utils.services.WebServiceResult
import java.util.Date

/**
 * Listens for the terms-complete broadcast while its terms dialog is open, once.
 */
class WebServiceResultHandler(context: Activity, responseHandler: Callback) {
    private val responseHandler: Callback
    private val logger: RemoteLogger
    /**
     * Message text comes from the constructor activity's resources, while dialogs are built on the
     * activity passed to handleResult.
     */
    private val resources: Resources
    private val receiver: BroadcastReceiver

    init {
        this.responseHandler = responseHandler
        logger = RemoteLogger.Instance.getLogger(context)

        resources = context.getResources()

        receiver = object : BroadcastReceiver() {
            // Unregisters itself before acting, so one broadcast answers one prompt. Extras must
            // be present, and an accepted result needs a non-null "version", or the !! throws.
            // Either way the DialogUtils progress is hidden afterwards.
            override fun onReceive(context: Context, intent: Intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                val extras = intent.extras!!
                if (extras.getBoolean("accepted")) {
                    val version = extras.getString("version")
                    this@WebServiceResultHandler.responseHandler.termsAccepted(version!!)
                } else {
                    this@WebServiceResultHandler.responseHandler.termsRejected()
                }
                DialogUtils.getInstance(context).hideProgress()
            }
        }
    }

    /**
     * Takes a WebServiceResult object and calls
     * the appropriate response handler.
     *
     * success() for OK status
     * error... for network and service errors
     */
    fun handleResult(result: WebServiceResult<*>, activity: FragmentActivity) {
        if (result.isOK) {
            responseHandler.success()
            return
        }

        when (result.error) {
            PropertyInfoService.ErrorCode.TERMS -> {
                val now = Date().time
                // Each TERMS result registers this same receiver, which stays registered until a
                // broadcast with this action arrives.
                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, IntentFilter("com.alremex.bkfs-terms-complete"))
                DialogUtils.getInstance(activity).showTermsError(result, now, activity)
            }
            PropertyInfoService.ErrorCode.EXCEPTION -> {
                // Handle local error
                var errMsg = result.errorMessage
                // A null message stays null and is logged as "null"; the dialog shows only the
                // generic internal-error text either way.
                if (errMsg != null) {
                    errMsg += "\n\nError Detail: " + result.exception
                }

                logger.severe("Error in QueryHandler: " + errMsg, result.exception)
                showDialog(resources.getString(R.string.error_internal), activity, result.error)
            }
            PropertyInfoService.ErrorCode.TLS -> localStorageError(activity)
            PropertyInfoService.ErrorCode.LOGIN_WS -> {
                logger.info("Login failure")
                loginFailureWebService(result, activity)
            }
            PropertyInfoService.ErrorCode.EXPIRED_PASSWORD -> {
                // The activity must implement PasswordChange, or this cast throws
                // ClassCastException; this branch shows no dialog and calls no callback.
                val pw = activity as PasswordChange

                pw.promptForPasswordChange()
            }
            PropertyInfoService.ErrorCode.INVALID_SECURITY_CODE -> noSecurityCodeResults(activity)
            PropertyInfoService.ErrorCode.ILLEGAL_CHAR -> {
                // ILLEGAL_CHAR and NETWORK overwrite result.errorMessage in place, so the caller's
                // result then holds the localized text.
                result.errorMessage = resources.getString(R.string.error_login)
                showDialog(result.errorMessage, activity, result.error)
            }
            PropertyInfoService.ErrorCode.NETWORK -> {
                result.errorMessage = resources.getString(R.string.error_network_data_provider)
                showDialog(result.errorMessage, activity, result.error)
            }
            PropertyInfoService.ErrorCode.WEB_SERVICE ->
                // This is a web service error not associated with login
                showDialog(result.errorMessage, activity, PropertyInfoService.ErrorCode.WEB_SERVICE)
            else -> {
                // Any code not named above is logged and shown as a generic internal error.
                logger.severe("Unknown error in query handler: " + result.error
                        + " - " + result.errorMessage)
                result.errorMessage = resources.getString(R.string.error_internal)
                showDialog(result.errorMessage, activity, result.error)
            }
        }
    }

    private fun showDialog(errMsg: String?, context: Context, error: PropertyInfoService.ErrorCode) {
        showDialog(errMsg, error, context, null)
    }

    /**
     * Every call in this class passes a null listener, so OK cancels the dialog and calls
     * responseHandler.error(); with cancelable off, OK is the only way to close it.
     */
    private fun showDialog(errMsg: String?, error: PropertyInfoService.ErrorCode,
            context: Context, listener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(context.getString(R.string.data_error_title))
        builder.setMessage(errMsg)
        builder.setCancelable(false)
        builder.setNeutralButton(android.R.string.ok,
                listener ?: DialogUtils.getListener { di, _ ->
                    di?.cancel()
                    responseHandler.error()
                })
        val alertDialog = builder.create()

        DialogUtils.setButtonTextColor(alertDialog)
        // If show() throws, the exception is swallowed and error() is not called for this result.
        try {
            alertDialog.show()
        } catch (e: Exception) {
            // ignore
        }

    }

    private fun noSecurityCodeResults(context: Activity): String {
        val sc = Settings(context)
        val secCode = sc.getSecurityCode()

        var errMsg: String

        // A null or empty code gets the empty-code text; otherwise the code is formatted into the
        // invalid-code text, and both get the security-code text plus " [code10] ".
        if (secCode == null || secCode.length == 0) {
            errMsg = resources.getString(R.string.error_seccode_empty)
        } else {
            errMsg = String.format(RepConstants.LOCALE, resources.getString(R.string.error_seccode_invalid),
                    secCode)
        }

        errMsg += (" " + resources.getString(R.string.error_security_code)
                + " [code10] ")

        showDialog(errMsg, context, PropertyInfoService.ErrorCode.INVALID_SECURITY_CODE)

        return errMsg
    }

    private fun localStorageError(context: Context): String {
        val localStorageMsg = resources.getString(R.string.error_local_storage)

        showDialog(localStorageMsg, context, PropertyInfoService.ErrorCode.TLS)

        return localStorageMsg
    }

    private fun loginFailureWebService(result: WebServiceResult<*>, context: Activity) {
        // These stored values appear in the message only when there is neither a body status nor a
        // non-empty error message.
        val sc = Settings(context)
        val tmpSecCode = sc.getSecurityCode()
        val tmpUsername = sc.getUsername()
        val tmpPassword = sc.getPassword()

        // report the web service status if available, otherwise the error message
        // or the credentials that were used
        val v = if (result.getBody() != null && result.getBody()!!.status != null) "" + " " + result.getBody()!!.status else if (result.errorMessage != null && result.errorMessage!!.length > 0) "" + " " + result.errorMessage else context.getResources().getString(
            R.string.error_creds_explicit
        ).format(tmpSecCode, tmpUsername, tmpPassword) + " "

        var status = v

        // Example: a body status "ERROR: bad login" gives " ERROR: bad login", and removing the
        // first prefix leaves "  bad login".
        if (status.contains(ERR_PREFIX)) {
            status = status.replaceFirst(ERR_PREFIX.toRegex(), "")
        }

        showDialog(status, context, PropertyInfoService.ErrorCode.LOGIN_WS)
    }

    /**
     * success() follows an OK result, error() follows the OK button of an error dialog, and the
     * terms methods follow the terms broadcast.
     */
    interface Callback {
        fun success()
        fun error()
        fun termsAccepted(version: String)
        fun termsRejected()
    }

    companion object {
        /**
         * replaceFirst uses this as a regex, and since it has no special characters it matches
         * literally.
         */
        private var ERR_PREFIX = "ERROR:"
    }
}

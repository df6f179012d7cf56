/*
 * Decides whether a fresh login is due, from the stored last-update time and update interval, and
 * if so runs the login web service with the stored credentials. logInIfNeeded is the entry point.
 * It either reports an OK result straight away, starts an asynchronous login through
 * validateCredentials, or returns false without calling anything. Login results pass through
 * WebServiceResultHandler and are forwarded to callback. Exceptions go to failure through
 * reportFailure.
 */
package com.alremex.common.utils

import androidx.fragment.app.FragmentActivity

import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.models.Authentication
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.LoginService
import com.alremex.common.utils.services.PropertyInfoService
import com.alremex.common.utils.services.WebServiceResult

import java.util.Calendar

class LoginHandler(private val context: FragmentActivity,
                   private val callback: GenericCallback<WebServiceResult<Authentication>>,
                   private val failure: GenericCallback<Throwable>) {

    private val logger = RemoteLogger.getLogger(context)

    /**
     * Treats a missing stored time as expired. Otherwise the elapsed milliseconds are compared
     * directly with the interval: stored 1000, now 61000 and interval 30000 give 60000 > 30000, so
     * it is expired. The !! relies on logInIfNeeded having checked the interval for null first.
     */
    private val isIntervalExpired: Boolean
        get() {
            val settings = Settings(context)
            val updateInterval = settings.updateInterval
            val updateDateTimeString = settings.updateDateTimeString
            val cal = Calendar.getInstance()
            return if (updateDateTimeString == null)
                true
            else
                (cal.timeInMillis - updateDateTimeString.toLong()) > updateInterval!!.toLong()
        }

    /**
     * See if we need to login based on last update datetime and update interval.
     */
    fun logInIfNeeded(): Boolean {
        val updateInterval = Settings(context).updateInterval
        // Returns false with no callback when no interval is set. When the interval has expired,
        // true means a login was started, not that it succeeded, and false means the device is
        // offline or credentials are missing.
        return if (updateInterval == null)
            false
        else if (isIntervalExpired) {
            AppUtils.getInstance(context).isOnline(context) && validateCredentials()
        } else {
            // Still within the interval, so callback gets an OK result synchronously, before this
            // method returns.
            val result = WebServiceResult<Authentication>()
            result.error = PropertyInfoService.ErrorCode.OK
            callback.done(result)
            true
        }
    }

    internal fun reportFailure(errorMessage: String, error: Throwable?) {
        val result = WebServiceResult<Authentication>()
        result.error = PropertyInfoService.ErrorCode.LOGIN_WS
        result.errorMessage = errorMessage
        // Falls back to a RuntimeException carrying the message when no throwable is given.
        failure.done(error?: RuntimeException(errorMessage))
    }

    /**
     * Check if security code/username/password have been entered and if so validate credentials
     */
    private fun validateCredentials(): Boolean {
        val settings = Settings(context)
        val securityCode = settings.securityCode
        val username = settings.username
        val password = settings.password
        // Gives up when both the default security code resource and the stored code are blank, or
        // when the username or password is blank.
        if (StringUtilities.isAllBlank(context.getString(R.string.default_security_code), securityCode) ||
                StringUtilities.isAnyBlank(username, password))
            return false
        validateCredentials(username!!, password!!, securityCode!!)
        return true
    }

    /**
     * Apply credentials and show dialog if invalid
     */
    fun validateCredentials(userName: String, password: String, repCode: String) {
        val ws = LoginService(context)
        ws.login(userName,
                password,
                repCode,
                context,
                KUtils.callback { result: WebServiceResult<Authentication> ->
                    val dialogUtils = DialogUtils.getInstance(context)
                    try {
                        WebServiceResultHandler(context, object : WebServiceResultHandler.Callback {
                            // Only success hides the progress dialog; every outcome forwards the
                            // same result to callback.
                            override fun success() {
                                callback.done(result)
                                dialogUtils.hideProgress()
                            }

                            override fun error() {
                                callback.done(result)
                            }

                            override fun termsAccepted(version: String) {
                                callback.done(result)
                            }

                            override fun termsRejected() {
                                callback.done(result)
                            }
                        }).handleResult(result, context)
                    } catch (e: Exception) {
                        // Exceptions thrown while handling the result are logged and sent to
                        // failure instead of escaping the service callback.
                        logger.severe("Error in login handler", e)
                        reportFailure(context.getString(R.string.error_internal), e)
                    }
                },
                KUtils.callback { t: Throwable ->
                    logger.severe("Error in login handler", t)
                    reportFailure(context.getString(R.string.error_internal), t)
                })
    }

}

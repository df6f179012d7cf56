/*
 * Runs the startup screen where a user enters a security code and then sends them on to the next
 * startup screen. On each start the code field is prefilled from an intent extra or the saved
 * settings. The Next button checks connectivity, validates the code with LoginService, checks the
 * container file and then waits for a Parse-ready broadcast. After that it stores the returned
 * RepData and calls continueStartup(), which picks the next screen. The license agreement returns
 * here through onActivityResult, which supplies fresh RepData and calls continueStartup() again.
 */
package com.alremex.parallel

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.alremex.common.R
import com.alremex.common.activities.ContactInfoActivity
import com.alremex.common.activities.HiddenSettings
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.RepData
import com.alremex.common.utils.Analytics
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.Settings
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.LoginService
import com.alremex.common.utils.services.ParseDotComService
import com.alremex.container.Configuration

class SecurityCodeActivity : FragmentActivity() {

    /**
     * Set in onCreate and dereferenced with !! in onStart, so it relies on onCreate running first
     * in the lifecycle.
     */
    private var appUtils: AppUtils? = null
    private var logger: RemoteLogger? = null
    /**
     * Set only after a successful validation plus the Parse-ready broadcast, or from the EULA
     * result; continueStartup() dereferences it with !!, so it must be set before that call.
     */
    var repData: RepData? = null
    private var secCode: EditText? = null
    /**
     * Counts logo taps and resets to zero at five, so taps ten, fifteen and so on open hidden
     * settings again.
     */
    private var tapCount: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appUtils = AppUtils.getInstance(this)
        logger = RemoteLogger.Instance.getLogger(this)

        setContentView(R.layout.enter_security_code)

        val onlineChecker = AppUtils.getInstance(this)

        secCode = findViewById(R.id.security_code)

        val nextButton = findViewById<Button>(R.id.next_button)
        nextButton.setOnClickListener {
            // Connectivity is checked before the code is read; the offline dialog keeps what the
            // user typed and puts it back in the field.
            if (!onlineChecker.isOnline(this)) {
                networkError(this, getTextValue(R.id.security_code))
            } else {
                val code = getTextValue(R.id.security_code)

                if (StringUtilities.isBlank(code)) {
                    codeMissing(this)
                } else {
                    validateSecurityCode(code)
                }
            }
        }

        // Five taps on the logo open the hidden settings
        val logo = findViewById<View>(R.id.logo)
        logo.setOnClickListener {
            tapCount++

            if (tapCount == 5) {
                startActivity(Intent(this, HiddenSettings::class.java))
                tapCount = 0
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity returns to the foreground, so the event is tracked
        // again and, when online, the field is refilled, replacing any typed text.
        track("app", "app_launched")

        if (appUtils!!.isOnline(this)) {
            requestSecurityCode(null)
        }
    }

    /**
     * A non-null argument wins even if blank: requestSecurityCode("") skips the extra and falls to
     * the saved setting. With null and an extra of "A1", the field shows "A1".
     */
    private fun requestSecurityCode(enteredCode: String?) {
        val settings = Settings(this)
        var code = enteredCode

        // The code is taken from the first available source: the explicitly passed code, then the
        // "securitycode" intent extra (as SplashActivity puts it), then the saved setting.
        if (code == null) {
            val extras = intent.extras
            code = extras?.getString("securitycode")
        }

        if (StringUtilities.isBlank(code)) {
            secCode!!.setText(settings.getSecurityCode())
        } else {
            secCode!!.setText(code)
        }
    }

    /**
     * Returns null only when no view has this id; otherwise it returns the current text, which may
     * be empty.
     */
    private fun getTextValue(id: Int): String? {
        var value: String? = null
        val textView = findViewById<TextView>(id)

        if (textView != null) {
            value = textView.text.toString()
        }

        return value
    }

    private fun validateSecurityCode(code: String?) {
        val dialogUtils = DialogUtils.getInstance(this)
        // The progress dialog is hidden in the failure callback and in startMainActivity(); the
        // other outcomes leave it to the next screen or dialog.
        dialogUtils.showProgress(this)

        val service = LoginService(this)
        // The !! throws if code is null; callers pass it only after the blank check.
        service.requestRepDataForStartup(code!!, this,
            KUtils.callback { data: RepData ->
                val app = CustomApplication.getInstance()

                // A response that is not successful shows a startup error and does not touch
                // repData.
                if (data.isSuccessful()) {
                    Configuration.checkContainerFile(this, data, KUtils.callback { status: CustomApplication.ContainerStatus ->
                        if (status == CustomApplication.ContainerStatus.NOT_AVAILABLE) {
                            // A NOT_AVAILABLE container status stops startup with an error dialog;
                            // any other status goes on to the Parse wait.
                            dialogUtils.showDialog(R.string.error_container_code_title, R.string.error_container_code_msg, context = this)
                        } else {
                            // Startup continues only once the ACTION_PARSE_READY broadcast
                            // arrives. repData is assigned inside that callback so
                            // continueStartup() sees the validated data. The listener is in place
                            // before getConfig, which broadcasts at once when Parse is ready.
                            AppUtils.getInstance(this).listen(this, ParseDotComService.ACTION_PARSE_READY, KUtils.callback { intent: Intent ->
                                repData = data
                                continueStartup()
                            })
                            app.getConfig(this)
                        }
                    })
                } else {
                    dialogUtils.showDialog(R.string.error_seccode_startup, context = this)
                }
            }, KUtils.callback { t: Throwable ->
            dialogUtils.hideProgress()
            // On a request failure the user is told, the error is logged, and the code that was
            // sent is put back in the field so they can try again.
            dialogUtils.reportSystemError(this)
            logger!!.severe("Security code error", t)
            requestSecurityCode(code)
        })
    }

    internal fun continueStartup() {
        // Step values map to 0 internal login, 1 external login, 2 license agreement, 3 contact
        // info and 4 main screen; any other value does nothing.
        when (repData!!.getNextStartupStep(this)) {
            0 -> showLogin()
            1 -> showExternalLogin()
            2 -> showLicenseAgreement()
            3 -> showContactInfo()
            4 -> startMainActivity()
        }
    }

    private fun showLogin() {
        startActivity(CustomApplication.getInstance().getInternalLoginIntent(this))
        // Finishing stops Back from returning to the code screen; the same holds for the external
        // login, contact info and main screen routes.
        finish()
    }

    private fun showExternalLogin() {
        startActivity(CustomApplication.getInstance().getExternalLoginIntent(repData))
        finish()
    }

    private fun showLicenseAgreement() {
        // This route does not finish, because the result comes back to onActivityResult here to
        // continue startup.
        val intent = CustomApplication.getInstance().getLicenseAgreementIntent(repData).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intent, REQUEST_CODE_EULA)
    }

    private fun startMainActivity() {
        logger!!.info("Starting main activity")
        DialogUtils.getInstance(this).hideProgress()

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun networkError(context: Activity, code: String?) {
        val builder = AlertDialog.Builder(context).setMessage(context.resources.getString(R.string.error_network))
        // Pressing OK puts the given code back in the field rather than resubmitting it.
        builder.setPositiveButton(android.R.string.ok) { dialog, id ->
            requestSecurityCode(code)
        }
        builder.show()
    }

    private fun codeMissing(context: Activity) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.error_security_code)
        // Not cancelable, so only OK closes it, which refills the field from the extra or the
        // saved setting.
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.ok) { dialog, id ->
            requestSecurityCode(null)
        }
        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger!!.info("Got activity result $requestCode, $resultCode")

        if (requestCode == REQUEST_CODE_EULA) {
            // Result codes other than LICENCE_OK and LICENCE_CANCEL neither continue nor finish,
            // which leaves this screen showing.
            if (resultCode == LICENCE_OK) {
                CustomApplication.getInstance().saveEulaAcceptance()
                Toast.makeText(this, R.string.eula_accepted, Toast.LENGTH_SHORT).show()
                // The result intent must carry a serializable "repData" extra; the !! casts throw
                // if it is missing. The next step is then chosen from this data.
                repData = data!!.extras!!.getSerializable("repData") as RepData
                continueStartup()
            } else if (resultCode == LICENCE_CANCEL) {
                Toast.makeText(this, R.string.eula_declined, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    private fun showContactInfo() {
        startActivity(Intent(this, ContactInfoActivity::class.java))
        finish()
    }

    private fun track(category: String, action: String) {
        Analytics.track(category, action, null, null, this)
    }

    override fun onDestroy() {
        // Clears the Samsung clipboard manager's reference to this activity so it can be released
        try {
            // Runs only on Samsung devices at API 23 or higher; it nulls the manager's private
            // mContext field through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
                val clazz = Class.forName("com.samsung.android.content.clipboard.SemClipboardManager")
                val smClipboardManager = this.getSystemService(clazz)
                val field = smClipboardManager.javaClass.getDeclaredField("mContext")
                field.isAccessible = true
                field.set(smClipboardManager, null)
            }
        }
        catch (e: Exception) { }

        super.onDestroy()
    }

    companion object {
        /**
         * Result codes that the license activity is expected to return; REQUEST_CODE_EULA marks
         * its result in onActivityResult.
         */
        private val LICENCE_OK = 0x1010
        private val LICENCE_CANCEL = 0x1011
        private val REQUEST_CODE_EULA = 0x1322
    }
}

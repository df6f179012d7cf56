package com.alremex.common.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.fragment.app.FragmentActivity

import com.alremex.common.PasswordChange
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.models.Authentication
import com.alremex.common.models.RepData
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.LoginHandler
import com.alremex.common.utils.Settings
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.LoginService
import com.alremex.common.utils.services.WebServiceBody
import com.alremex.common.utils.services.WebServiceResult
import com.alremex.parallel.CustomApplication

/**
 * Internal login: the agent's user name and password for the company's data provider. The
 * extras "securitycode", "userName" and "password" (a deep link's) prefill the fields, otherwise
 * the saved settings do. AuthenticateUser runs through LoginHandler, which stores the credentials
 * and shows any error; then the rep data is fetched again and its next start-up step opens. An
 * expired password (WebServiceResultHandler) offers the change-password dialog for the typed user.
 */
class LoginActivity : FragmentActivity(), PasswordChange {

    private var logger: RemoteLogger? = null
    private var securityCode: EditText? = null
    private var userName: EditText? = null
    private var password: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.Instance.getLogger(this)
        setContentView(R.layout.login)

        securityCode = findViewById(R.id.security_code)
        userName = findViewById(R.id.usernameTxt)
        password = findViewById(R.id.passwordTxt)

        val settings = Settings(this)
        val extras = intent.extras
        securityCode!!.setText(extras?.getString("securitycode") ?: settings.securityCode ?: "")
        userName!!.setText(extras?.getString("userName") ?: settings.username ?: "")
        password!!.setText(extras?.getString("password") ?: settings.password ?: "")

        val appUtils = AppUtils.getInstance(this)
        val hideButton = findViewById<ImageButton>(R.id.hide_password_btn)
        hideButton.setOnClickListener { appUtils.switchInputType(password!!, hideButton) }

        findViewById<Button>(R.id.login_button).setOnClickListener { logIn() }

        Resource.setBranding(findViewById(R.id.TopLayout), this)
    }

    private fun logIn() {
        val dialogUtils = DialogUtils.getInstance(this)
        if (!AppUtils.getInstance(this).isOnline(this)) {
            dialogUtils.showDialog(R.string.error_network, context = this)
            return
        }
        val code = securityCode!!.text.toString().trim()
        val user = userName!!.text.toString().trim()
        val pw = password!!.text.toString()
        if (StringUtilities.isAnyBlank(code, user, pw)) {
            dialogUtils.showDialog(R.string.error_login_missing, context = this)
            return
        }

        dialogUtils.showProgress(this)
        LoginHandler(this, KUtils.callback { result: WebServiceResult<Authentication> ->
            // Errors have been shown by the result handler; only a good login goes on.
            if (result.isOK) {
                logger!!.info("Login successful")
                nextStep(code)
            } else {
                dialogUtils.hideProgress()
            }
        }, KUtils.callback { t: Throwable ->
            logger!!.severe("Login error", t)
            dialogUtils.showDialog(R.string.error_internal, context = this)
        }).validateCredentials(user, pw, code)
    }

    private fun nextStep(code: String) {
        val dialogUtils = DialogUtils.getInstance(this)
        LoginService(this).requestRepDataForStartup(code, this, KUtils.callback { data: RepData ->
            if (!data.isSuccessful) {
                dialogUtils.showDialog(R.string.error_seccode_startup, context = this)
                return@callback
            }
            dialogUtils.hideProgress()
            when (data.getNextStartupStep(this)) {
                RepData.StartupStep.EXTERNAL_LOGIN -> {
                    startActivity(CustomApplication.getInstance().getExternalLoginIntent(data))
                    finish()
                }
                RepData.StartupStep.CONTACT_INFO -> {
                    startActivity(Intent(this, ContactInfoActivity::class.java))
                    finish()
                }
                RepData.StartupStep.MAIN_ACTIVITY -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                // The agreement was accepted before this screen; INTERNAL_LOGIN again means the
                // credentials were not kept, so this screen stays.
            }
        }, KUtils.callback { t: Throwable ->
            logger!!.severe("Rep data error after login", t)
            dialogUtils.reportSystemError(this)
        })
    }

    override fun promptForPasswordChange() {
        DialogUtils.getInstance(this).promptForPasswordChange(userName!!.text.toString().trim(), password!!.text.toString(), this)
    }

    override fun passwordPromptSelection(accept: Boolean) {}

    /**
     * Once changed, the new password is the agent's to type for the next log-in.
     */
    override fun passwordChangeComplete(response: WebServiceBody?) {
        if (response != null && response.isSuccessful) {
            password!!.setText("")
        }
    }

    override fun showProgress() = DialogUtils.getInstance(this).showProgress(this)

    override fun hideProgress() = DialogUtils.getInstance(this).hideProgress()

    override fun passwordChangeFailure() {}
}

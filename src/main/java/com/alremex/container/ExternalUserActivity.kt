/*
 * Lets an external user sign in by setting a password for the email address passed in through a
 * RepData extra. onCreate wires up the views, branding, password toggle and validation, and
 * onStart shows the email. Pressing OK checks connectivity and the password rules, then sends the
 * security code and password to the backend through LoginService. If the backend accepts them, the
 * activity signs in to Firebase with the same email and password, stores the returned key as the
 * external user id and opens MainActivity. A backend refusal, a Firebase failure or a service
 * error each shows an error dialog.
 */
package com.alremex.container

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.andreabaccega.formedittextvalidator.Validator
import com.andreabaccega.widget.FormEditText
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.Authentication
import com.alremex.common.models.RepData
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.Settings
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.LoginService
import com.alremex.common.utils.services.WebServiceResult

class ExternalUserActivity : FragmentActivity()
{
    private var loginText: TextView? = null
    private var passwordText: FormEditText? = null

    /**
     * Set only in onCreate from the "repData" extra; its userEmail is both the displayed login and
     * the Firebase sign-in email.
     */
    private var repData: RepData? = null
    private var logger: RemoteLogger? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.external_user)

        logger = RemoteLogger.Instance.getLogger(this)

        val intent = intent
        val extras = intent.extras
        // Without the extra, the activity logs the problem and shows a system error, and none of
        // the views or listeners below are wired.
        if (extras == null || !extras.containsKey("repData")) {
            logger!!.severe("Rep data not passed to ExternalUserActivity")
            DialogUtils.getInstance(this).reportSystemError(this)
        } else {
            repData = extras.getSerializable("repData") as RepData

            loginText = findViewById<TextView>(R.id.loginUsernameTxt)
            passwordText = findViewById<FormEditText>(R.id.loginPasswordTxt)

            val topLayout = findViewById<View>(R.id.TopLayout)
            Resource.setBranding(topLayout, this)
            // Applies the brand colours to the top layout, with the password field passed in
            // separately.
            Resource.setTextColor(topLayout, this, passwordText)

            val appUtils = AppUtils.getInstance(this)
            val passwordBtn = findViewById<ImageButton>(R.id.hide_password_btn)
            passwordBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(vw: View) {
                    // Switches the field between hidden and visible input and updates the button
                    // to match.
                    appUtils.switchInputType(passwordText!!, passwordBtn)
                }
            })

            val okBtn = findViewById<Button>(R.id.okBtn)
            okBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Connectivity is checked before validation, so an offline user sees the
                    // network dialog even when the password is invalid.
                    if (!appUtils.isOnline(this@ExternalUserActivity)) {
                        networkError(this@ExternalUserActivity)
                        return
                    }

                    // testValidity runs all the field's validators, including the
                    // PasswordValidator added below, and logIn runs only if every one passes.
                    if (passwordText!!.testValidity()) {
                        logIn()
                    }
                }
            })

            // extra validation: require an upper case letter and a number or special character
            passwordText!!.addValidator(PasswordValidator())
        }
    }

    override fun onStart()
    {
        super.onStart()

        // Runs each time the activity becomes visible, so the email is written again after
        // returning to this screen.
        showLogin()
    }

    private fun showLogin() {
        loginText!!.text = repData!!.userEmail
    }

    private fun logIn() {

        val dialogUtils = DialogUtils.getInstance(this)
        dialogUtils.showProgress(this)

        val password = passwordText!!.text.toString()
        // A security code must already be stored in Settings; the non-null assertion throws if it
        // is missing.
        val securityCode = Settings(this).securityCode!!
        // The backend call takes a success callback with the parsed Authentication result and a
        // separate callback for errors.
        LoginService(this).updateReferral(

                this,
                securityCode,
                password,
                KUtils.callback { response: WebServiceResult<Authentication> ->
                    val authData = response.body
                    if (response.isOK) {

                        val auth = FirebaseAuth.getInstance()
                        // The password the user just typed is also used as the Firebase password,
                        // together with the rep's email.
                        auth.signInWithEmailAndPassword(repData!!.userEmail, password)
                            .addOnCompleteListener(
                                this@ExternalUserActivity,
                                object : OnCompleteListener<AuthResult?> {
                                    override fun onComplete(task: Task<AuthResult?>) {
                                        if (task.isSuccessful) {
                                            logger!!.debug("createUserWithEmail:success")

                                            // The key from the backend response becomes the stored
                                            // external user id before MainActivity opens.
                                            Settings(this@ExternalUserActivity).externalUserId = authData!!.key

                                            dialogUtils.hideProgress()

                                            handleLoginSuccess()

                                        } else {
                                            dialogUtils.showDialog(
                                                R.string.error_username_password,
                                                context = this@ExternalUserActivity
                                            )
                                        }
                                    }
                                })

                    } else {
                        // For a rejected request, the status in the response body is logged and
                        // the user sees the username and password error.
                        logger!!.info(
                                "Failed to update user password: " +
                                        authData!!.status!!
                        )

                        dialogUtils.showDialog(
                            R.string.error_username_password,
                            context = this@ExternalUserActivity
                        )
                    }
                },
                KUtils.callback { error:Throwable ->
                    logger!!.severe("Error updating password", error)

                    // A failed call, as opposed to a rejected one, shows the internal error
                    // message instead.
                    dialogUtils.showDialog(
                        R.string.error_internal,
                        context = this@ExternalUserActivity
                    )
                })

    }

    private fun networkError(context: Activity) {
        val builder = AlertDialog.Builder(context)
                .setMessage(context.resources.getString(R.string.error_network))
        builder.setPositiveButton(android.R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Dismissing the network error rewrites the email into the login field.
                        showLogin()
                    }
                })
        builder.show()
    }

    internal fun handleLoginSuccess() {

        logger!!.info("Login successful")

        // Opens MainActivity without finishing this activity.
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * The message passed here is what FormEditText shows when isValid returns false.
     */
    private class PasswordValidator : Validator("Password must be at least eight characters, and contain at least one upper case letter and at least one number or special character") {

        override fun isValid(et: EditText): Boolean {
            val password = et.text.toString()
            // Example: "Abc1" fails here because it has only four characters.
            if (password.length < 8) {
                return false
            }
            // A password with no upper case letter is unchanged by toLowerCase, so "abcdefg1" is
            // rejected here.
            if (password.toLowerCase().equals(password)) {
                return false
            }
            // Letters and spaces alone fail, so "Abcdefgh" is rejected, while "Abcdefg1" or
            // "Abcdefg!" passes.
            if (password.matches("[A-Za-z ]*".toRegex())) {
                return false
            }
            return true
        }
    }
}

/*
 * Runs the app's launch sequence. It shows a logo from the config, then may wait for a Branch
 * deep-link session to supply login credentials or a referral code. It then checks that code, or
 * the stored security code, through LoginService and Configuration.checkContainerFile. It loads
 * the config and waits for Parse to be ready before it routes to login, external login, the
 * licence agreement, contact info or MainActivity. onStart must call initializeBranch before
 * startup, because startup decides its path from deepLinkCountDown, and the Branch listener fills
 * creds and referralCode before it releases that latch.
 */
package com.alremex.parallel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.parse.ParseUser
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.TwoItemCallback
import com.alremex.common.activities.ContactInfoActivity
import com.alremex.common.activities.DeclinedLicenceAgreement
import com.alremex.common.activities.LoginActivity
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.RepData
import com.alremex.common.models.User
import com.alremex.common.utils.Analytics
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.AsyncUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.Settings
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.LoginService
import com.alremex.common.utils.services.ParseDotComService
import com.alremex.container.Configuration

import io.branch.referral.Branch

import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.logging.Level

class SplashActivity : FragmentActivity() {
    lateinit var logger: RemoteLogger
    /**
     * Holds the deep-link values in the order security code, username, password. It stays null
     * unless the Branch parameters held a security code, and requestCreds reads indexes 0 to 2
     * only when it is non-null.
     */
    private var creds: Array<String?>? = null
    /**
     * Set only by the Branch listener; a non-null value sends the deep-link pass of startup down
     * the referral-code path instead of rerunning startup.
     */
    var referralCode: String? = null
    lateinit var appUtils: AppUtils
    /**
     * A latch with a count of 1, created only when the launch intent carries a data URI. The
     * Branch listener releases it, and startup sets it back to null once the await ends so its
     * second pass skips the deep-link branch.
     */
    var deepLinkCountDown: CountDownLatch? = null
    /**
     * Keeps the startup flow to one run per activity instance, because onStart fires again each
     * time the activity becomes visible, for example after returning from the licence screen.
     */
    private var startupBegun = false

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            appUtils = AppUtils.getInstance(this)
            val localStorage = appUtils.localStorage
            logger = RemoteLogger.Instance.getLogger(this)

            val settings = Settings(this)
            val currentConfigDirectory: String? = settings.currentConfigDirectory
            val resources = resources
            val context = CustomApplication.getInstance()

            // With no current config directory no layout is set at all, so the logo lookup below
            // only happens for a configured app.
            if (StringUtilities.isNotBlank(currentConfigDirectory)) {
                setContentView(R.layout.splash)
                val splashTop = findViewById<View>(R.id.splash_top)
                var logo: ImageView? = findViewById<View>(R.id.logo) as ImageView?
                var hasDarkHeader = true
                // A layout provides either the logo view or the logo_light view; whichever exists
                // decides whether header.png or header_light.png is loaded from the config
                // directory.
                if (logo == null) {
                    hasDarkHeader = false
                    logo = findViewById<View>(R.id.logo_light) as ImageView?
                }
                if (context.getConfig(this) != null) {
                    splashTop.setBackgroundColor(
                        Resource.getColor(this, R.color.drawer_background)
                    )
                    val bitmap = context.getBitmap(
                        currentConfigDirectory,
                        if (hasDarkHeader) "header.png" else "header_light.png", this
                    )
                    // When the config directory has no header image, the bundled header drawable
                    // is used instead.
                    if (bitmap == null) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.header))
                        // default logo image
                    } else {
                        logo!!.setImageBitmap(bitmap)
                    }
                    logo!!.visibility = View.VISIBLE
                }
            }
            // Clears any saved farm map centre, zoom and shape on every launch.
            localStorage.removeItem("farm_map_center")
            localStorage.removeItem("farm_map_zoom")
            localStorage.removeItem("farm_map_shape")

            //set the grace period start
            if (!settings.isFarmGraceChecked) {
                // Because the flag is set right after, only the first launch that reaches here
                // records the install date; later launches keep the original date.
                settings.subscriptionInstallDate = Date()
                settings.isFarmGraceChecked = true
            }
        } catch (t: Exception) {
            logger.severe("Error creating SplashActivity", t)
        }
    }

    /**
     * Replaces the activity intent so later reads of intent see the newest one. initializeBranch
     * reads it only on the first onStart, because startupBegun blocks later runs.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
    }

    override fun onStart() {
        try {
            super.onStart()
            if (!startupBegun) {
                startupBegun = true
                initializeBranch()
                startup()
            }
        } catch (t: Exception) {
            logger.severe("Error starting SplashActivity", t)
        }
    }

    /**
     * Without a data URI no latch is created, and startup goes straight to the stored security
     * code. With one, the listener always counts the latch down, whether or not there was an
     * error, so the await in startup can finish.
     */
    private fun initializeBranch() {
        val branch: Branch
        if (intent != null && intent.data != null) {
            deepLinkCountDown = CountDownLatch(1)
            logger.info("Initializing Branch")
            branch = Branch.getInstance()
            val brl = Branch.BranchReferralInitListener { referringParams, error ->
                logger.info("Branch session initialized")

                if (error == null) {
                    if (referringParams == null) {
                        logger.info("Splash - No deep link parameters")
                    } else if (referringParams.length() == 0) {
                        logger.info("Splash - Zero-length deep link parameters")
                    } else {
                        logger.info("Splash - Deep link parameters: ${referringParams.names()}")
                        // Credentials are captured only when the security code key is present;
                        // missing username or password keys become empty strings through
                        // optString, not null.
                        if (referringParams.has(DEEP_LINK_SEC_CODE)) {
                            creds = arrayOf(
                                referringParams.optString(DEEP_LINK_SEC_CODE),
                                referringParams.optString(DEEP_LINK_USERNAME),
                                referringParams.optString(DEEP_LINK_PASSWORD)
                            )
                            logger.info("Branch got parameters and set up login creds")
                        }
                        if (referringParams.has(DEEP_LINK_REF_CODE)) {
                            referralCode = referringParams.optString(DEEP_LINK_REF_CODE)
                        }
                    }
                } else {
                    logger.severe("Splash - Deep link error: ${error.message}")
                }

                // Let login flow continue
                deepLinkCountDown!!.countDown()
            }
            branch.initSession(brl, intent.data, this)
        } else {
            logger.info("No intent/URI data, cannot check for login parameters")
        }
    }

    fun startup() {
        track("app", "app_launched")
        logger.debug("Splash - startup")
        val app = CustomApplication.getInstance()

        // A recorded decline opens DeclinedLicenceAgreement for a result under REQUEST_CODE_EULA,
        // and onActivityResult handles the answer instead of this method.
        if (appUtils.hasDeclined) {
            val intent = Intent(this, DeclinedLicenceAgreement::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivityForResult(intent, REQUEST_CODE_EULA)
        } else {
            val context: Context = this
            val settings = Settings(context)
            val debugLoggingDate = settings.debugLoggingDate
            // Debug logging expires after an hour. A start 90 minutes ago gives 90 > 60, so the
            // date is cleared and the level drops to WARNING. At 60 minutes 59 seconds the integer
            // division gives 60, which is not greater than 60, so logging stays on.
            if (debugLoggingDate != null) {
                val debugStartTime = debugLoggingDate.time
                if ((Date().time - debugStartTime) / 1000 / 60 > 60) {
                    settings.debugLoggingDate = null
                    RemoteLogger.Instance.setLogLevel(Level.WARNING, true)
                }
            }

            val dialogUtils = DialogUtils.getInstance(context)
            logger.debug("Splash - " + if (deepLinkCountDown == null) "no deep linking" else "CountDownLatch found")
            if (deepLinkCountDown != null) {
                logger.debug("Splash - awaiting branch.io")
                dialogUtils.showProgress(this)
                // The runnable runs once the Branch listener has counted the latch down, and the
                // progress dialog stays up until a later step hides it.
                AsyncUtils.await(deepLinkCountDown, Runnable {
                    logger.debug("Splash - branch finished")
                    // Clearing the latch makes the recursive startup call below take the stored
                    // security code path instead of waiting again.
                    deepLinkCountDown = null
                    // check for a referral code
                    if (referralCode == null) {
                        logger.debug("Splash - no referral code")

                        dialogUtils.hideProgress()
                        // Any deep-link creds stay set, so if this pass ends at getSecurityCode
                        // they are still passed to the security code screen.
                        startup()

                    } else {
                        logger.debug("Splash - referral code $referralCode")
                        val loginService = LoginService(this)
                        loginService.requestRepDataForStartup(referralCode!!,
                            this, KUtils.callback { repData: RepData ->
                                if (repData.isSuccessful) {
                                    logger.debug("Splash - referral code verified")
                                    Configuration.checkContainerFile(
                                        this,
                                        repData, KUtils.callback { containerStatus ->
                                            if (containerStatus == CustomApplication.ContainerStatus.NOT_AVAILABLE) {
                                                logger.debug("Splash - referral code OK but no container")
                                                dialogUtils.showDialog(
                                                    R.string.error_container_code_title,
                                                    R.string.error_container_code_msg,
                                                    context = this
                                                )
                                                // Unlike the stored-code path, the security code
                                                // screen opens right after the dialog is shown,
                                                // without waiting for a click.
                                                getSecurityCode()
                                            } else {
                                                // listen first: getConfig broadcasts at once when Parse is ready
                                                AppUtils.getInstance(this)
                                                    .listen(this,
                                                        ParseDotComService.ACTION_PARSE_READY,
                                                        KUtils.callback { intent: Intent ->
                                                            continueStartup(repData)
                                                        })
                                                app.getConfig(this) // load config
                                            }
                                        })
                                } else {
                                    logger.debug("Splash - bad referral code")
                                    dialogUtils.showDialog(
                                        R.string.error_referral_code,
                                        context = this
                                    )
                                    getSecurityCode()
                                }
                            }, KUtils.callback { throwable: Throwable ->
                                dialogUtils.reportSystemError(this)
                                logger.severe("Security code error", throwable)
                                getSecurityCode()
                            })
                    }
                })
            } else {
                // Without a deep link, startup relies on the security code saved in Settings, and
                // a blank code goes straight to code entry.
                val securityCode = settings.securityCode
                if (StringUtilities.isBlank(securityCode)) {
                    getSecurityCode()
                } else {
                    logger.info("Requesting rep data")
                    val loginService = LoginService(context)
                    loginService.requestRepDataForStartup(securityCode!!,
                        this, KUtils.callback { repData: RepData ->
                            if (repData.isSuccessful) {
                                logger.info("Got rep data, checking container file")
                                Configuration.checkContainerFile(
                                    this,
                                    repData, KUtils.callback { containerStatus ->
                                        if (containerStatus == CustomApplication.ContainerStatus.NOT_AVAILABLE) {
                                            // Here the security code screen opens only when the
                                            // user clicks the dialog.
                                            dialogUtils.showDialog(
                                                R.string.error_container_code_title,
                                                R.string.error_container_code_msg,
                                                KUtils.getDialogClickListener { dialog, which ->
                                                    getSecurityCode()
                                                }, null, context = this
                                            )

                                        } else {
                                            // This path loads the config first and then checks
                                            // isParseReady. It continues at once if Parse is ready
                                            // and otherwise waits for ACTION_PARSE_READY.
                                            app.getConfig(this) // load config
                                            val ds = ParseDotComService.getInstance(this)
                                            if (ds.isParseReady) {
                                                continueStartup(repData)
                                            } else {
                                                appUtils.listen(this,
                                                    ParseDotComService.ACTION_PARSE_READY,
                                                    KUtils.callback { intent: Intent ->
                                                        continueStartup(repData)
                                                    })
                                            }
                                        }
                                    })
                            } else {
                                // Rep data that came back unsuccessful shows an error, and
                                // dismissing it sends the user to security code entry.
                                dialogUtils.showDialog(
                                    "Error",
                                    getString(R.string.error_seccode_startup),
                                    KUtils.getDialogClickListener { dialog, which -> getSecurityCode() },
                                    context = this
                                )
                            }
                        },
                        KUtils.callback { throwable: Throwable ->
                            logger.severe("Security code error", throwable)
                            dialogUtils.reportSystemError(this)
                            getSecurityCode()
                        })
                }
            }
        }
    }

    /**
     * Saves a non-blank external user id and pushes the agent settings remotely. If a Parse user
     * is logged in, it refreshes that user's name first and copies the first and last name into
     * Settings only on success. The next startup step runs whether the name check succeeded or
     * failed.
     */
    fun continueStartup(repData: RepData) {
        val settings: Settings = Settings(this)
        if (StringUtilities.isNotBlank(repData.externalUserId)) {
            settings.setExternalUserId(repData.externalUserId)
            settings.saveAgentSettingsRemotely(this)
        }
        val user: User? = ParseUser.getCurrentUser() as User?
        if (user == null) {
            showNextStartupStep(repData)
        } else {
            user.setName(object : TwoItemCallback<Boolean, Exception?> {
                override fun done(success: Boolean, error: Exception?) {
                    if (success) {
                        settings.agentFirstName = user.getFirstName()
                        settings.agentLastName = user.getLastName()
                    }
                    if (error != null) logger.severe("Error checking agent name", error)
                    showNextStartupStep(repData)
                }
            })
        }
    }

    /**
     * We record the results of an EULA agreement/decline
     *
     * We need to integrate the RepData results from earlier so we can
     * continue with the splash dialog sequence
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            logger.info("Got activity result $requestCode, $resultCode")
            if (requestCode == REQUEST_CODE_EULA) {
                // A result of 4112 saves acceptance and resumes with the RepData that the licence
                // screen returns under "repData". A result of 4113 closes the splash. Any other
                // code, including a cancel, leaves the splash open with nothing started.
                if (resultCode == 4112) {
                    CustomApplication.getInstance().saveEulaAcceptance()
                    Toast.makeText(this, R.string.eula_accepted, Toast.LENGTH_LONG).show()
                    // A result with no extras throws here, and the catch below logs it, so startup
                    // does not continue.
                    val repData = data!!.extras!!.getSerializable("repData") as RepData
                    continueStartup(repData)
                } else if (resultCode == 4113) {
                    Toast.makeText(this, R.string.eula_declined, Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        } catch (t: Exception) {
            logger.severe("Error in onActivityResult", t)
        }
    }

    /**
     * Gets the agent to enter security code.
     */
    fun getSecurityCode() {
        requestCreds(SecurityCodeActivity::class.java)
    }

    private fun startLogin() {
        requestCreds(LoginActivity::class.java)
    }

    /**
     * Passes along the deep-link credentials when Branch supplied them, so the security code or
     * login screen can be prefilled.
     */
    private fun requestCreds(cls: Class<*>) {
        if (creds == null) {
            requestCreds(cls, null, null, null)
        } else {
            requestCreds(cls, creds!![0], creds!![1], creds!![2])
        }
    }

    /**
     * The three extras are added only when a security code is present. The progress dialog is
     * hidden and the splash is finished, so Back does not return to it.
     */
    private fun requestCreds(cls: Class<*>, sec: String?, user: String?, pw: String?) {
        val cloud9Extras = Bundle()
        if (sec != null) {
            cloud9Extras.putString("securitycode", sec)
            cloud9Extras.putString("userName", user)
            cloud9Extras.putString("password", pw)
        }
        val loginScreenIntent = Intent(this, cls)
        loginScreenIntent.putExtras(cloud9Extras)
        DialogUtils.getInstance(this).hideProgress()
        startActivity(loginScreenIntent)
        finish()
    }

    private fun showExternalLogin(repData: RepData) {
        startActivity(CustomApplication.getInstance().getExternalLoginIntent(repData));
        finish()
    }

    /**
     * The splash is not finished here, because onActivityResult must receive the licence result to
     * go on with startup.
     */
    private fun showLicenseAgreement(repData: RepData) {
        val intent = CustomApplication.getInstance().getLicenseAgreementIntent(repData)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intent, REQUEST_CODE_EULA)
    }

    private fun showContactInfo() {
        startActivity(Intent(this, ContactInfoActivity::class.java))
        finish()
    }

    /**
     * Step 0 opens login, 1 external login, 2 the licence agreement, 3 contact info and 4
     * MainActivity. Any other value matches no branch, so the splash stays on screen.
     */
    private fun showNextStartupStep(repData: RepData) {
        val loginStep = repData.getNextStartupStep(this)
        when (loginStep) {
            0 -> startLogin()
            1 -> showExternalLogin(repData)
            2 -> showLicenseAgreement(repData)
            3 -> showContactInfo()
            4 -> {
                logger.info("Startup complete, forwarding to main activity")
                startMainActivity()
            }
        }
    }

    private fun startMainActivity() {
        logger.info("Starting main activity")
        val context: Context = this
        DialogUtils.getInstance(context).hideProgress()
        startActivity(
            Intent(context, MainActivity::class.java)
        )
        finish()
    }

    private fun track(category: String, action: String) {
        // The two middle arguments are passed as null, so only the category and action are sent.
        Analytics.track(category, action, null, null, this)
    }

    companion object {
        /**
         * The declined-licence screen and the licence agreement screen both use this code, so
         * onActivityResult treats their results the same way.
         */
        private const val REQUEST_CODE_EULA = 4898
        /**
         * These are the parameter names read from the Branch deep-link data.
         */
        private const val DEEP_LINK_SEC_CODE = "repcode"
        private const val DEEP_LINK_USERNAME = "un"
        private const val DEEP_LINK_PASSWORD = "pw"
        private const val DEEP_LINK_REF_CODE = "refcode"
    }
}

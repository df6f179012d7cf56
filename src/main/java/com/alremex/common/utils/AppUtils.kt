/*
 * Holds one shared helper created from the first context passed in, which also owns local storage,
 * saved query data, a remote logger and a lazily built Cognito credentials provider. Most calls
 * take a context of their own, while the companion keeps a weak reference to a context that other
 * code can read without a live one. Other methods cover unrelated app chores: formatting ISO-8601
 * periods, checking the network and Play services, reading the version, one-shot local broadcasts,
 * EULA state and the next screen after contact info.
 */
package com.alremex.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import bolts.Task

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Regions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.iid.InstanceID
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.activities.LoginActivity
import com.alremex.common.activities.MainActivity
import com.alremex.common.utils.logging.RemoteLogger

import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.logging.Level

import org.joda.time.LocalDate

class AppUtils private constructor(context: Context) {

    companion object {
        /**
         * Created once and never replaced, so storage and logger stay bound to the first context
         * given.
         */
        private var instance: AppUtils? = null
        private var contextRef: WeakReference<Context>? = null
        fun getInstance(context: Context): AppUtils {
            if (instance == null) {
                instance = AppUtils(context)
            }
            // The reference is replaced only after its context has been collected, so a later,
            // different live context does not overwrite it.
            if (contextRef == null || contextRef!!.get() == null) {
                contextRef = WeakReference(context)
            }
            return instance!!
        }
        /**
         * Null when no instance was ever requested or the held context has been garbage collected.
         */
        val context: Context?
            get() = if (contextRef != null) {
                contextRef!!.get()
            } else null

        fun convertDpToPixel(dp: Float, context: Context): Int {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // Scales by density over the 160 dpi baseline and rounds up, so 10.5 dp at 480 dpi
            // gives 31.5 and returns 32.
            val px = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
            return Math.ceil(px.toDouble()).toInt()
        }
    }

    val localStorage: LocalStorage
    val savedQueryData = QueryDataContainer()

    private val logger: RemoteLogger
    private var credentialsProvider: CognitoCredentialsProvider? = null
    init {
        localStorage = LocalStorage(context)
        logger = RemoteLogger.getLogger(context)
    }

    val isEmulated: Boolean
        get() = Build.FINGERPRINT.contains("generic")

    /**
     * The input must start with "P", otherwise an IllegalArgumentException without a message is
     * thrown. A unit of "W" with count "3" yields "3 weeks", count "1" yields the bare "week", and
     * a unit letter outside D, W, M, Y is kept as is and still gets an "s".
     */
    fun translatePeriod(iso8601Period: String): String {
        if (!iso8601Period.startsWith("P")) {
            throw IllegalArgumentException()
        }
        val value = iso8601Period.substring(1)

        var interval = StringUtilities.right(value, 1)
        val length = StringUtilities.substringBefore(value, interval)

        when(interval) {
            "D" -> interval = "day"
            "W" -> interval = "week"
            "M" -> interval = "month"
            "Y" -> interval = "year"
        }

        return if (length == "1") {
            interval
        } else {
            "$length ${interval}s"
        }
    }

    @SuppressLint("MissingPermission")
    fun isOnline(context: Context?): Boolean {
        if(context == null) {
            logger.warning("Context is null, cannot check online status")
            return true
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager ?: return true
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    @JvmOverloads
    fun isDebug(logging: Boolean = false): Boolean {

        return logging && Level.FINEST == RemoteLogger.getLogLevel()
    }

    /**
     * Returns the release string plus the package version name in parentheses; if the package
     * cannot be found, the warning is logged and only the release string comes back.
     */
    fun getVersion(context: Context): String {
        var version = context.getString(R.string.release)

        try {
            version += " (" + context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0).versionName + ")"
        } catch (e: PackageManager.NameNotFoundException) {
            logger.warning("Could not get version name", e)
        }

        return version
    }

    /**
     * Returns false whenever services are unavailable, even when an error dialog is shown; that
     * dialog reports back to the activity with MainActivity's failure-resolution request code.
     */
    fun playServicesConnected(context: Activity): Boolean {
        // Check that Google Play services is available
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)

        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d("Location Updates", "Google Play services is available.")
            return true
        } else {
            val errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, context, MainActivity.CONNECTION_FAILURE_RESOLUTION_REQUEST)
            errorDialog?.show()
        }

        return false
    }

    /**
     * The callback runs on a Bolts background thread, not the main thread, so UI work inside it
     * must be posted back.
     */
    fun getUserId(context: Context, callback: GenericCallback<String>) {
        Task.callInBackground<Void> {
            val instanceID = InstanceID.getInstance(context)
            callback.done(instanceID.id)
            // Satisfies the Void return type of the background task.
            null
        }
    }

    /**
     * Works only when given an anonymous object created inside a method; any other object, or any
     * throwable during lookup, gives null.
     */
    private fun getCurrentMethod(anonymousObject: Any): Method? {
        try {
            return anonymousObject.javaClass.enclosingMethod
        } catch (ignored: Throwable) {

        }

        return null
    }

    private fun getCurrentMethodName(anonymousObject: Any): String {
        val method = getCurrentMethod(anonymousObject)
        return if (method != null) {
            method.name
        } else "No enclosing method found"

    }

    /**
     * Call as logCurrentMethod(object {}) inside a method to log that method's name.
     */
    fun logCurrentMethod(anonymousObject: Any) {
        Log.d("PForce", "Executing method " + getCurrentMethodName(anonymousObject))
    }

    fun switchInputType(textView: TextView, image: ImageView) {

        val transformationMethod = textView.transformationMethod
        //         hidden -> true && not hidden -> null
        if (transformationMethod == null || transformationMethod is SingleLineTransformationMethod) {
            textView.transformationMethod = PasswordTransformationMethod.getInstance()
            image.setImageResource(R.drawable.show)
        } else {
            textView.transformationMethod = null
            image.setImageResource(R.drawable.hide)
        }

        if (textView is EditText) {
            textView.setSelection(textView.text.length)// Keep cursor at the end
        }
    }

    /**
     * The receiver fires once: it hands the first matching intent to the callback and then
     * unregisters itself. If no such broadcast ever arrives, it stays registered.
     */
    fun listen(context: Context, action: String, callback: GenericCallback<Intent>) {
        val instance = LocalBroadcastManager.getInstance(context)
        instance.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callback.done(intent)
                instance.unregisterReceiver(this)
            }
        }, IntentFilter(action))
    }

    /**
     * Built on the first call only; later calls ignore their context argument and return the same
     * provider.
     */
    fun getCredentialsProvider(context: Context): CognitoCredentialsProvider {
        if (credentialsProvider == null) {
            credentialsProvider = CognitoCachingCredentialsProvider(context, context.getString(R.string.aws_key), Regions.US_WEST_2)
        }
        return credentialsProvider!!
    }

    /**
     * A null first-run value means first launch, so the install event is tracked and false is
     * returned. Otherwise the stored EULA version must be at least the bundled one; stored 2
     * against bundled 3 gives false.
     */
    fun eulaAccepted(context: Context): Boolean {

        val settings = Settings(context)
        val firstRun = settings.firstRun
        val currentEulaVersion = settings.eulaVersion
        val nEulaVersion = Resource.getInteger(context, R.integer.eula_version)

        if (firstRun == null) {
            //first run
            Analytics.track("app", "initial_install", context)
        }

        return firstRun != null && nEulaVersion <= currentEulaVersion
    }

    fun getContactInfoNextStep(activity: Activity): Intent {
        val settings = Settings(activity)
        val intent: Intent
        // The login screen receives the current activity's extras so they carry through;
        // MainActivity is started without them.
        if (settings.isBlackKnight(activity) || settings.isGPS(activity)) {
            intent = Intent(activity, LoginActivity::class.java)
            val extras = activity.intent?.extras
            if (extras != null) {
                intent.putExtras(extras)
            }
        } else {
            intent = Intent(activity, MainActivity::class.java)
        }
        return intent
    }

    /**
     * Reading while unset returns a new LocalDate for today each time, and assigning null restores
     * that behavior.
     */
    var applicationDate: LocalDate? = null
        get() = field ?: LocalDate()

    /**
     * Java callers see hasDeclined() instead of the default getter name.
     */
    @get:JvmName("hasDeclined")
    var hasDeclined = false
}

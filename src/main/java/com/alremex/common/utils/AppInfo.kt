/*
 * Builds a Parse object that records this install's version, build number, settings, package,
 * web-service mode, screen size class and device data. send fills these fields, adds the test
 * web-service address and the current user when they apply, saves with retry and shows a toast.
 * The toast appears right after saveWithRetry is called, whatever the save's outcome, and the save
 * callback does nothing.
 */
package com.alremex.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import com.alremex.common.R
import com.alremex.common.utils.services.ParseDotComService
import com.alremex.common.utils.services.PropertyInfoService

/**
 * Binds this subclass to the Parse class named by CLASS_NAME.
 */
@ParseClassName(AppInfo.CLASS_NAME)
class AppInfo : ParseObject() {

    fun send(activity: FragmentActivity) {
        val context: Context = activity
        val settings = Settings(context)

        val resources = activity.resources

        val version = AppUtils.getInstance(context).getVersion(context)
        put("version", version)
        put("buildNumber", getVersionCode(context))
        // A missing security code or data provider throws NullPointerException before anything is
        // saved.
        put("securityCode", settings.securityCode ?: throw NullPointerException())
        put("dataProvider", settings.dataProvider ?: throw NullPointerException())
        put("package", activity.packageName)
        put("productionWebService", PropertyInfoService.isProductionWebService(context))
        put("androidSize", getSizeName(context))
        put("deviceData", DeviceData.instance(context).deviceDataString)

        if (!PropertyInfoService.isProductionWebService(context)) {
            // Only sent for a non-production web service. A missing or empty stored address falls
            // back to the string resource.
            var testAddress = AppUtils.getInstance(context).localStorage.getItem(PropertyInfoService.TEST_WS_ADDR_KEY)
            if (testAddress == null || testAddress.isEmpty()) {
                testAddress = resources.getString(R.string.propertyforce_web_service_url)
            }
            put("webserviceAddress", testAddress ?: throw NullPointerException())
        }
        // The user pointer is attached only when someone is logged in.
        if (ParseUser.getCurrentUser() != null) {
            put("user", ParseUser.getCurrentUser())
        }

        ParseDotComService.saveWithRetry(this, context, ParseDotComService.getSaveCallback { })

        Toast.makeText(context, "Settings sent", Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the build number of this app's own package as text, or "Unknown" if the package
     * lookup fails.
     */
    fun getVersionCode(context: Context): String {
        var versionCode: String
        try {
            val pInfo = context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0)
            versionCode = pInfo.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionCode = "Unknown"
        }

        return versionCode
    }

    companion object {

        const val CLASS_NAME = "AppInfo"

        private fun getSizeName(context: Context): String {
            // Masks screenLayout down to its size bits. Any value not listed maps to "undefined".
            val screenLayout = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

            return when (screenLayout) {
                Configuration.SCREENLAYOUT_SIZE_SMALL -> "small"
                Configuration.SCREENLAYOUT_SIZE_NORMAL -> "normal"
                Configuration.SCREENLAYOUT_SIZE_LARGE -> "large"
                4 -> "xlarge"
                else -> "undefined"
            }
        }
    }
}

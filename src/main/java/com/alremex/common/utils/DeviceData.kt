package com.alremex.common.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.alremex.common.BuildConfig

/**
 * Who and what is calling: the security code, the user name, the app version and the device.
 * [deviceDataString] has one item per line (support mail, logs); [deviceDataURLString] is the
 * same on one line, sent as the "deviceData" query parameter.
 */
class DeviceData(code: String, username: String, context: Context) {

    private val items: List<Pair<String, String>> = listOf(
            "Security code" to code,
            "Username" to username,
            "App" to context.packageName + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")",
            "Android" to Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")",
            "Device" to Build.MANUFACTURER + " " + Build.MODEL)

    @JvmField
    val deviceDataString: String = items.joinToString("\n") { it.first + ": " + it.second }

    val deviceDataURLString: String = items.joinToString("; ") { it.first + ": " + it.second }

    fun getDeviceDataString(): String = deviceDataString

    /**
     * The device data with the memory state at this moment (for crash reports).
     */
    fun getDeviceDataString(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                ?: return deviceDataString
        val memory = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memory)
        return deviceDataString + "\nAvailable memory: " + memory.availMem / 1024 / 1024 + " MB" +
                (if (memory.lowMemory) " (low)" else "")
    }

    companion object {
        private var cached: DeviceData? = null

        /**
         * The device data for the stored security code and user name, made once until [reset].
         */
        @Synchronized
        fun instance(context: Context): DeviceData {
            return cached ?: Settings(context).let {
                DeviceData(it.securityCode ?: "", it.username ?: "", context)
            }.also { cached = it }
        }

        /**
         * Forgets the cached data, after the security code or user name changed.
         */
        @Synchronized
        fun reset() {
            cached = null
        }
    }
}

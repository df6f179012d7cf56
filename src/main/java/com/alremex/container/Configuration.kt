/*
 * Downloads a branding package as a password-protected zip, unpacks it, and serves Android
 * resource lookups with values from it in place of the app's built-in ones. checkContainerFile
 * compares the saved unpack time with the S3 object's last-modified time to decide whether to call
 * getContainerFile. That call downloads and extracts the zip, records the directory and time in
 * Settings, and asks the application to reload. getConfig then parses sharedConfig.json into a
 * Configuration and fills its resourceOverrides map, keyed by resource id, which the get* lookups
 * read before falling back to resources. setBranding walks a view tree recursively and applies the
 * overridden colors, background and tints.
 */
package com.alremex.container

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import bolts.Task

import com.amazonaws.services.s3.AmazonS3Client
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.models.RepData
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DeviceData
import com.alremex.common.utils.FileHelper
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.Settings
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.parallel.CustomApplication

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.concurrent.Callable

import net.lingala.zip4j.core.ZipFile

import org.joda.time.DateTime

class Configuration : Resource.ResourceProvider {
    @Expose
    @SerializedName("emailSubscriptionListId")
    var emailSubscriptionListId: String? = null

    @Expose
    @SerializedName("consolidatedParseAppKey")
    var consolidatedParseAppKey: String? = null

    @Expose
    @SerializedName("targetName")
    var targetName: String? = null

    @Expose
    @SerializedName("googleAnalyticsKey")
    var googleAnalyticsKey: String? = null

    @Expose
    @SerializedName("PDFServiceAssetPackage")
    var pDFServiceAssetPackage: String? = null

    @Expose
    @SerializedName("titleCompanyShortName")
    var titleCompanyShortName: String? = null

    @Expose
    @SerializedName("parseServerUrlProd")
    var parseServerUrlProd: String? = null

    @Expose
    @SerializedName("parseApplicationIdProd")
    var parseApplicationIdProd: String? = null

    @Expose
    @SerializedName("parseServerUrlTest")
    var parseServerUrlTest: String? = null

    @Expose
    @SerializedName("parseApplicationIdTest")
    var parseApplicationIdTest: String? = null

    @Expose
    @SerializedName("parseServerUrlDev")
    var parseServerUrlDev: String? = null

    @Expose
    @SerializedName("parseApplicationIdDev")
    var parseApplicationIdDev: String? = null

    @Expose
    @SerializedName("sideMenuBackgroundHexColor")
    var sideMenuBackgroundHexColor: String? = null

    @Expose
    @SerializedName("sideMenuTextHexColor")
    var sideMenuTextHexColor: String? = null

    @Expose
    @SerializedName("sideMenuIconTintHexColor")
    var sideMenuIconTintHexColor: String? = null

    @Expose
    @SerializedName("fastFactsIconTintColor")
    var fastFactsIconTintColor: String? = null

    /**
     * Copied into R.integer.eula_version by getConfig with a non-null assertion, so the JSON must
     * supply it.
     */
    @Expose
    @SerializedName("redShedTOSVersion")
    var redShedTOSVersion: Int? = null

    /**
     * Resolved against the config directory by getEulaFile; a blank or absent name means there is
     * no EULA file.
     */
    @Expose
    @SerializedName("rsTosAgreementHtmlFileName")
    var rsTosAgreementHtmlFileName: String? = null

    /**
     * These Boolean? flags stay null when the key is absent; getConfig stores false in that case.
     */
    @Expose
    @SerializedName("showComparableSalesProfileItem")
    var showComparableSalesProfileItem: Boolean? = null

    @Expose
    @SerializedName("showNeighborsProfileItem")
    var showNeighborsProfileItem: Boolean? = null

    @Expose
    @SerializedName("showAreaSalesProfileItem")
    var showAreaSalesProfileItem: Boolean? = null

    @Expose
    @SerializedName("showTransactionHistoryProfileItem")
    var showTransactionHistoryProfileItem: Boolean? = null

    @Expose
    @SerializedName("showDocumentNumberLinks")
    var showDocumentNumberLinks: Boolean? = null

    @Expose
    @SerializedName("deepLinkParameterPassing")
    var deepLinkParameterPassing: Boolean? = null

    @Expose
    @SerializedName("autoSubscribeFarmAlerts")
    var autoSubscribeFarmAlerts: Boolean? = null

    /**
     * The JSON key and the property name differ here, so renaming either side breaks the mapping.
     */
    @Expose
    @SerializedName("showNetSheets")
    var netSheetsEnabled: Boolean? = null

    @Expose
    @SerializedName("hasIAPFarmReport")
    var hasIAPFarmReport: Boolean? = null

    @Expose
    var showTRGLoginViewItems: Boolean? = null


    private val resourceOverrides = HashMap<Int, Any>()

    private lateinit var logger: RemoteLogger

    private fun initialize(context: Context) {
        logger = RemoteLogger.getLogger(context)
    }

    /**
     * Reads config/android/values/<filename> as one flat JSON object from entry name to value and
     * resolves each name to an id in the app package with the given type. For example,
     * strings.json {"app_name": "X"} overrides R.string.app_name, and a value 3.0 in strings.json
     * is stored as "3" after stripTrailingZeros.
     */
    private fun setOverrides(filename: String, type: String, activity: FragmentActivity, configDir: File) {
        val gson = Gson()
        val resources = activity.resources
        val packageName = activity.packageName
        val file = File(configDir, "android/values/$filename")
        try {
            FileReader(file).use { reader ->
                val values = gson.fromJson<Map<*, *>>(reader, Map::class.java)
                for ((key, value) in values) {
                    var targetType = type
                    // A JSON true/false in strings.json is looked up as a bool resource, so
                    // Boolean flags can live in the string file.
                    if ("string" == type && value is Boolean) {
                        targetType = "bool"
                    }
                    // getIdentifier returns 0 for an unknown name, so such entries all land under
                    // key 0.
                    val resource = resources.getIdentifier(key as String, targetType, packageName)
                    // A JSON null value throws here. Only IOException is caught, so a missing file
                    // is skipped, but other failures reach the caller. Gson reads every JSON
                    // number as a Double: an integer resource gets an Int, a string its text.
                    resourceOverrides[resource] = if (value is Double) {
                        if ("integer" == targetType) value.toInt() else value.toBigDecimal().stripTrailingZeros().toPlainString()
                    } else value!!
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Matches the background against both the built-in primary and the overridden primary, because
     * either may already have been applied. Primary gets primaryTextContrast with themed hints,
     * any other solid color gets black with non-dark hints, and a non-ColorDrawable background
     * gets backgroundText.
     */
    override fun setTextColor(textView: TextView, background: Drawable, context: Context) {
        val resources = context.resources
        val primary = resources.getColor(R.color.primary)
        val custom = getColor(R.color.primary, context)

        val darkTheme = getBoolean(R.bool.theme_dark, context)

        // A view without an id (NO_ID is -1) has no entry name, and getResourceEntryName throws
        // for ids outside the app's resources, hence the guard and the catch.
        if (textView.id > 0) {
            try {
                debug("Setting text color for " + context.resources.getResourceEntryName(textView.id))
            } catch (ex: Resources.NotFoundException) {
                debug("Setting text color on a " + textView.javaClass)
            }
        } else {
            debug("Setting text color on a " + textView.javaClass)
        }

        if (background is ColorDrawable) {
            if (background.color == primary || background.color == custom) {
                debug("Setting text color to primary text contrast")
                textView.setTextColor(getColor(R.color.primaryTextContrast, context))
                Resource.setHintColor(textView, darkTheme, resources)
            } else {
                debug("Background color set that is not the primary color, setting text color to black")
                textView.setTextColor(Color.BLACK)
                Resource.setHintColor(textView, false, resources)
            }
        } else {
            debug("Background image, setting text color to background text")
            textView.setTextColor(getColor(R.color.backgroundText, context))
            Resource.setHintColor(textView, darkTheme, resources)
        }
    }

    /**
     * getString, getInteger and getBoolean all return the override when one is stored for the id,
     * otherwise the resource value.
     */
    override fun getString(key: Int, context: Context): String {
        val fromConfig = getConfig<String>(key, context)
        return fromConfig ?: context.resources.getString(key)

    }

    override fun getInteger(key: Int, context: Context): Int {
        val fromConfig = getConfig<Int>(key, context)
        return fromConfig ?: context.resources.getInteger(key)

    }

    override fun getBoolean(key: Int, context: Context): Boolean {
        val fromConfig: Boolean? = getConfig<Boolean>(key, context)
        return fromConfig ?: context.resources.getBoolean(key)

    }

    /**
     * An override is hex text such as "#FF0000", which parseColor turns into 0xFFFF0000. Text that
     * won't parse is logged and the resource is used instead, and a color id missing from
     * resources yields white.
     */
    override fun getColor(key: Int, context: Context): Int {
        val logger = RemoteLogger.getLogger(context)
        var colorString: String? = getConfig(key, context)
        if (colorString != null) {
            try {
                return Color.parseColor(colorString)
            } catch (ex: Exception) {
                logger.severe("Error parsing color $colorString", ex)
            }

        }

        try {
            return context.resources.getColor(key)
        } catch (ex: Resources.NotFoundException) {
            return Color.WHITE
        }

    }

    /**
     * Image loading is left to the CustomApplication singleton; the configuration adds nothing
     * here.
     */
    override fun getDrawable(filename: String, activity: Activity): Drawable? {
        return CustomApplication.getInstance().getDrawable(filename, activity)
    }

    /**
     * Icons come from the same lookup as drawables.
     */
    override fun getIcon(filename: String, activity: Activity): Drawable? {
        return getDrawable(filename, activity)
    }

    override fun getBitmap(filename: String, activity: FragmentActivity): Bitmap? {
        return CustomApplication.getInstance().getBitmap(filename, activity)
    }

    override fun getEulaFile(): File? {
        var eulaFile: File? = null
        if (StringUtilities.isNotBlank(rsTosAgreementHtmlFileName)) {
            eulaFile = File(CustomApplication.getInstance().getConfigDir(), rsTosAgreementHtmlFileName!!)
        }
        return eulaFile
    }

    /**
     * Returns the parsed field directly, so the resource-override map plays no part here.
     */
    override fun getAnalyticsTrackingId(context: Context): String? {
        return googleAnalyticsKey
    }

    /**
     * Gets a configuration element for a given Android resource
     */
    private fun <T> getConfig(key: Int, context: Context): T? {
        val logger = RemoteLogger.getLogger(context)
        // The message argument is built before debug discards it, so getResourceName runs every
        // time and throws NotFoundException unless key is a valid resource id.
        debug("Looking for override for resource " + context.resources.getResourceName(key))
        if (resourceOverrides.containsKey(key)) {
            // T is erased, so this cast checks nothing; a value of another type shows up only
            // where the caller uses it. A null return tells callers to fall back to resources.
            val value = resourceOverrides[key] as T?
            debug("Found override $value")
            return value
        } else {
            debug("No override found")
        }
        return null
    }

    override fun setBranding(view: View, activity: FragmentActivity, includeEdit: Boolean) {
        // The public entry never dumps the view hierarchy.
        setBranding(view, activity, false, includeEdit)
    }

    /**
     * Fetches the background image once for the whole tree, optionally dumps the hierarchy for
     * debugging, then starts the recursive pass.
     */
    private fun setBranding(view: View, activity: FragmentActivity, dumpViews: Boolean, includeEdit: Boolean) {
        val backgroundDrawable = CustomApplication.getInstance().getBackgroundDrawable(activity)
        if (backgroundDrawable == null) {
            // A missing image only skips views tagged "backgroundImage"; the rest of the branding
            // still runs.
            logger.warning("Setting branding with no background image available")
        }

        if (dumpViews) {
            // Looks up by reflection a ViewDebug method named dumpv2 and writes its output to a
            // byte buffer. Any exception is caught and passed to info, which discards it, so a
            // dump failure never stops branding.
            try {
                val dumpHandler = ViewDebug::class.java.getMethod("dumpv2", View::class.java, ByteArrayOutputStream::class.java)
                dumpHandler.isAccessible = true

                val viewSourceDumpByteArrayOutputStream = ByteArrayOutputStream()
                dumpHandler.invoke(view, viewSourceDumpByteArrayOutputStream)
                val viewSourceDump = viewSourceDumpByteArrayOutputStream.toString()
                debug("Styling view hierarchy:")
                debug(viewSourceDump)
            } catch (e: Exception) {
                info("Failed to dump view hierarchy: $e")
            }

        }

        setBranding(view, backgroundDrawable, activity, includeEdit)
    }

    /**
     * Per view, at most one background rule applies, in order: a ColorDrawable equal to the
     * default primary gets the custom primary; a view tagged "backgroundImage" gets the shared
     * image; any other Button with a background gets the custom primary and button_text_color.
     * Text and tint come next, then each child. For example, a Button whose ColorDrawable is the
     * default primary takes the first branch, so its text color is left to Resource.setTextColor
     * instead of button_text_color.
     */
    private fun setBranding(target: View, background: Drawable?, activity: FragmentActivity, includeEdit: Boolean) {
        val targetBackground = target.background
        val defaultPrimaryColor = activity.resources.getColor(R.color.primary)
        val customPrimaryColor = getColor(R.color.primary, activity)

        val targetTag = target.tag

        if (targetBackground is ColorDrawable) {
            // Exact int comparison, alpha included, so a translucent variant of the primary is
            // left as it is.
            if ((targetBackground as ColorDrawable).color == defaultPrimaryColor) {
                target.setBackgroundColor(customPrimaryColor)
            }
        } else
            if ("backgroundImage" == targetTag) {
                if (background != null) {
                    // Every tagged view receives the same Drawable instance.
                    target.background = background
                }
            } else
                if (targetBackground != null && target is Button) {
                    target.setBackgroundColor(customPrimaryColor)
                    target.setTextColor(getColor(R.color.button_text_color, activity))
                }

        if (target is ImageView) {
            CustomApplication.getInstance().tintImage(activity, target)
        } else if (target is TextView) {
            // Buttons and EditTexts are TextViews too; EditTexts are restyled only when
            // includeEdit is true.
            if (includeEdit || target !is EditText) {
                Resource.setTextColor(target, activity, target)
            } else {
                val editText = target as EditText
                if (editText.id > 0) {
                    try {
                        debug("Ignoring EditText " + activity.resources.getResourceEntryName(editText.id))
                    } catch (ex: Resources.NotFoundException) {
                        debug("Ignoring EditText")
                    }
                } else {
                    debug("Ignoring EditText")
                }
            }
        }

        if (target is ViewGroup) {
            val container = target as ViewGroup
            val childCount = container.childCount
            // Depth-first in child index order, with the same shared background and flags passed
            // down.
            for (i in 0 until childCount) {
                val child = container.getChildAt(i)
                setBranding(child, background, activity, includeEdit)
            }
        }
    }

    companion object {

        /**
         * Password that getContainerFile gives the zip before extraction.
         */
        val ZIP_PASSWORD = "<ZIP_PASSWORD>"

        /**
         * The outcome is CACHED or NOT_AVAILABLE when the URL is blank, depending on whether
         * config exists. A download happens when there is no config, no saved timestamp or no S3
         * timestamp, or when the S3 time is later. Otherwise the result is CACHED.
         */
        fun checkContainerFile(activity: FragmentActivity, repData: RepData, callback: GenericCallback<CustomApplication.ContainerStatus>) {

            val logger = RemoteLogger.getLogger(activity)

            val containerUrl = repData.containerUrl

            val configDir = CustomApplication.getInstance().getConfigDir()

            // Captured once, before any download, so the error callback reports the state that
            // existed at the start.
            val currentConfigExists = configDir != null && configDir.exists()

            // A failed download still lets the app run on an earlier unpacked package when there
            // is one.
            val errorCallback = { error: Throwable ->
                logger.severe("Error getting container file", error)
                callback.done(if (currentConfigExists) CustomApplication.ContainerStatus.CACHED else CustomApplication.ContainerStatus.NOT_AVAILABLE)
            }

            if (StringUtilities.isBlank(containerUrl)) {
                info("No container URL")
                callback.done(if (currentConfigExists) CustomApplication.ContainerStatus.CACHED else CustomApplication.ContainerStatus.NOT_AVAILABLE)
            } else if (!currentConfigExists) {
                getContainerFile(activity, { callback.done(CustomApplication.ContainerStatus.DOWNLOADED) }, errorCallback, containerUrl!!)
            } else {
                val settings = Settings(activity)
                val configTimestamp = settings.configTimestamp
                if (configTimestamp == null) {
                    getContainerFile(activity, { callback.done(CustomApplication.ContainerStatus.DOWNLOADED) }, errorCallback, containerUrl!!)

                } else {
                    // The S3 check runs in the background and the decision is made in its
                    // continuation, so callback.done can run off the calling thread.
                    getContainerTimestamp(containerUrl!!, activity).continueWith<Void> { task ->
                        val containerTimestamp = task.result
                        if (containerTimestamp == null) {
                            getContainerFile(activity, { callback.done(CustomApplication.ContainerStatus.DOWNLOADED) }, errorCallback, containerUrl!!)

                        } else {
                            info("Got container timestamp " + containerTimestamp!!)

                            val cached = DateTime(configTimestamp)
                            val current = DateTime(containerTimestamp)
                            // isAfter is strict, so equal times count as current; S3 12:00 against
                            // a saved 12:00 gives CACHED.
                            if (current.isAfter(cached)) {
                                info("Last modified $current is later than cached $cached, retrieving latest container file")
                                getContainerFile(activity, { callback.done(CustomApplication.ContainerStatus.DOWNLOADED) }, errorCallback, containerUrl!!)
                            } else {
                                info("Container file current, no need to download")
                                callback.done(CustomApplication.ContainerStatus.CACHED)
                            }
                        }
                        // The continuation is typed Void, so it must return null.
                        null
                    }
                }
            }
        }

        /**
         * Simple implementation that always downloads the whole file.
         */
        internal fun getContainerFile(activity: FragmentActivity, success: () -> Unit, failure: (Throwable) -> Unit, url: String) {
            val logger = RemoteLogger.getLogger(activity)
            val settings = Settings(activity)
            info("Downloading container file $url")
            val filenameStartIndex = url.lastIndexOf("/")
            // Keeps the leading slash: ".../bucket/brand.zip" gives "/brand.zip", which is later
            // appended directly to the config path.
            val filename = url.substring(filenameStartIndex)

            val helper = FileHelper()
            helper.downloadFile(url, filename, activity, KUtils.callback(
                    { file: File ->
                        info("Downloaded container file")
                        Task.callInBackground(Callable<Void> {
                            try {
                                info("Setting up config directory")
                                val configDir = File(activity.filesDir, "config")
                                // An existing directory is deleted and recreated so files from an
                                // earlier package don't remain; if it can't be recreated,
                                // processing stops with an IOException.
                                if (configDir.exists()) {
                                    //then empty it
                                    helper.deleteFile(configDir)
                                    if (!configDir.mkdirs()) {
                                        failure.invoke(IOException("Unable to create configuration directory"))
                                        return@Callable null
                                    }
                                }
                                info("Unzipping container file")
                                val zipFile = ZipFile(file)
                                zipFile.setPassword(ZIP_PASSWORD)
                                zipFile.extractAll(configDir.path)

                                val configPath = configDir.toString() + filename
                                // For example, ".../files/config" + "/brand.zip" becomes
                                // ".../files/config/brand" after the first ".zip" is removed, and
                                // that path is what Settings records.
                                val dirName = configPath.replaceFirst("\\.zip".toRegex(), "")
                                settings.setConfigDirectory(dirName)
                                // Local time of unpacking; checkContainerFile later compares it
                                // with the S3 last-modified time.
                                settings.configTimestamp = Date()

                                // Must follow the Settings updates so the reload reads the new
                                // directory.
                                CustomApplication.getInstance().resetConfig(activity)

                                info("Done with container file processing")

                                success.invoke()

                            } catch (ex: Exception) {
                                logger.severe("Error opening container file", ex)
                                failure.invoke(ex)
                            }
                            null
                        })
                    }),
                    KUtils.callback { error: Throwable ->
                        logger.severe("Error downloading container file", error)
                        // Download errors take the same failure path as unpacking errors.
                        failure.invoke(error)
                    })
        }

        /**
         * Takes the last path segment as the object key and the segment before it as the bucket,
         * e.g. host/my-bucket/brand.zip gives bucket "my-bucket" and key "brand.zip". An exception
         * from the S3 call faults the returned task.
         */
        private fun getContainerTimestamp(url: String, context: Context): Task<Date> {
            return Task.callInBackground(Callable{
                val logger = RemoteLogger.getLogger(context)
                val startIndex = url.lastIndexOf("/") + 1
                val endIndex = url.length
                val fileName = url.substring(startIndex, endIndex)

                info("Checking timestamp of $fileName from S3")
                val credentialsProvider = AppUtils.getInstance(context).getCredentialsProvider(context)
                val s3 = AmazonS3Client(credentialsProvider)

                // this is the bucket name, not the whole url
                val bucketStartIndex = url.lastIndexOf("/", url.lastIndexOf("/") - 1) + 1
                val bucketEndIndex = url.lastIndexOf("/")
                val bucket = url.substring(bucketStartIndex, bucketEndIndex)

                // check metadata to see if we even need to download
                val objectMetadata = s3.getObjectMetadata(bucket, fileName)

                val lastModified = objectMetadata.lastModified
                info("Last modified = $lastModified")

                lastModified
            })
        }

        /**
         * Messages passed here are discarded.
         */
        internal fun info(msg: String) {
            // info logging is disabled
        }

        /**
         * Returns null when there is no config directory. Otherwise the parsed object is assigned
         * before the overrides are filled, so if any step throws (a missing required field, an
         * unreadable file), the error is logged and the object is still returned with only part of
         * its overrides in place.
         */
        fun getConfig(activity: FragmentActivity): Configuration? {
            var configuration: Configuration? = null

            val configDir = CustomApplication.getInstance().getConfigDir()

            if (configDir != null && configDir.exists()) {
                val logger = RemoteLogger.getLogger(activity)

                info("Config directory " + configDir.path + (if (configDir.exists()) " exists" else " does not exist"))

                info("Found config package, setting up backgrounds, colors, etc.")

                try {
                    val gson = Gson()
                    val file = File(configDir, "sharedConfig.json")
                    // Passes the file to FileHelper.printFile before it is parsed.
                    FileHelper().printFile(file)
                    FileReader(file).use { reader ->
                        configuration = gson.fromJson(reader, Configuration::class.java)
                        configuration!!.initialize(activity)
                        // Colors are stored as hex text and parsed only when getColor reads them.
                        configuration!!.resourceOverrides[R.color.drawer_background] = configuration!!.sideMenuBackgroundHexColor!!
                        configuration!!.resourceOverrides[R.color.drawer_text] = configuration!!.sideMenuTextHexColor!!
                        configuration!!.resourceOverrides[R.color.menu_icon_color] = configuration!!.sideMenuIconTintHexColor!!
                        configuration!!.resourceOverrides[R.color.fast_facts_icon_color] = configuration!!.fastFactsIconTintColor!!
                        configuration!!.resourceOverrides[R.string.app_name] = configuration!!.targetName!!
                        configuration!!.resourceOverrides[R.string.app_short_name] = configuration!!.titleCompanyShortName!!
                        configuration!!.resourceOverrides[R.string.client_name] = configuration!!.pDFServiceAssetPackage!!
                        configuration!!.resourceOverrides[R.string.parse_app_name] = configuration!!.consolidatedParseAppKey!!
                        configuration!!.resourceOverrides[R.string.createsend_list_id] = configuration!!.emailSubscriptionListId!!
                        configuration!!.resourceOverrides[R.integer.eula_version] = configuration!!.redShedTOSVersion!!

                        // set defaults, with an actual value if it exists
                        configuration!!.resourceOverrides[R.bool.rpt_section_comp_sales_enabled] = configuration!!.showComparableSalesProfileItem ?: false
                        configuration!!.resourceOverrides[R.bool.rpt_section_neighbors_enabled] = configuration!!.showNeighborsProfileItem ?: false
                        configuration!!.resourceOverrides[R.bool.rpt_section_trans_history_enabled] = configuration!!.showTransactionHistoryProfileItem ?: false
                        configuration!!.resourceOverrides[R.bool.document_links] = configuration!!.showDocumentNumberLinks ?: false
                        configuration!!.resourceOverrides[R.bool.deep_link_startup] = configuration!!.deepLinkParameterPassing ?: false
                        configuration!!.resourceOverrides[R.bool.auto_subscribe_farm_alerts] = configuration!!.autoSubscribeFarmAlerts ?: false
                        configuration!!.resourceOverrides[R.bool.net_sheets_enabled] = configuration!!.netSheetsEnabled ?: false
                        // Both the farm_alerts and auto_subscribe_farm_alerts flags take their
                        // value from the same field.
                        configuration!!.resourceOverrides[R.bool.farm_alerts] = configuration!!.autoSubscribeFarmAlerts ?: false

                        // true gives "transactional"; false or absent gives "free".
                        configuration!!.resourceOverrides[R.string.farm_model] = if (configuration!!.hasIAPFarmReport ?: false) "transactional" else "free"

                        // The prod id alone decides this; once it is present, all six server
                        // values must be non-null.
                        if (configuration!!.parseApplicationIdProd != null) {
                            configuration!!.resourceOverrides[R.string.parse_application_id_prod] = configuration!!.parseApplicationIdProd!!
                            configuration!!.resourceOverrides[R.string.parse_server_url_prod] = configuration!!.parseServerUrlProd!!

                            configuration!!.resourceOverrides[R.string.parse_application_id_test] = configuration!!.parseApplicationIdTest!!
                            configuration!!.resourceOverrides[R.string.parse_server_url_test] = configuration!!.parseServerUrlTest!!

                            configuration!!.resourceOverrides[R.string.parse_application_id_dev] = configuration!!.parseApplicationIdDev!!
                            configuration!!.resourceOverrides[R.string.parse_server_url_dev] = configuration!!.parseServerUrlDev!!
                        }
                        // Runs after the fixed keys, so entries for the same id in these files
                        // replace them; the files are applied in the order colors, strings, ints.
                        configuration!!.setOverrides("colors.json", "color", activity, configDir)
                        configuration!!.setOverrides("strings.json", "string", activity, configDir)
                        configuration!!.setOverrides("ints.json", "integer", activity, configDir)

                        // Runs only after every override is in place.
                        DeviceData.reset()
                    }
                } catch (e: Exception) {
                    logger.severe("Error setting up custom resources", e)
                }

            }

            return configuration
        }

        /**
         * Discards the message, but callers still evaluate its arguments.
         */
        private fun debug(msg: String) {
            // debug logging is disabled
        }
    }
}

/*
 * Wraps one farm report, a list of property rows held as JSON, together with its cloud copy and
 * the main activity, and uses them for CSV sharing, PDF export, lead-status updates and owner and
 * address formatting. Callers obtain a helper through getInstance, which caches one helper per
 * report and, when the report has a cloud ID, loads the cloud copy before handing the helper over;
 * fetchReport can load it later. setPropStatus and savePosition write to that cloud copy, so the
 * load must happen first. The companion's address helpers split combined "city state" fields and
 * choose between alternative keys. The logger is shared companion state that both getInstance and
 * the constructor reassign.
 */
package com.alremex.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.parse.ParseException
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.CloudFarmReport
import com.alremex.common.models.FarmReport
import com.alremex.common.models.LeadStatus
import com.alremex.common.models.LeadStatusLog
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.PropertyInfoService

import java.io.IOException
import java.util.Locale

/**
 * The private constructor means instances come only from getInstance, and each one is bound for
 * life to a single report and a single activity.
 */
class FarmReportHelper private constructor(private val report: FarmReport, private val activity: MainActivity) {
    /**
     * Stays null until a cloud lookup finishes. Only fetchReport and the companion's getInstance
     * assign it, because the setter is private.
     */
    var cloudFarm: CloudFarmReport? = null
        private set

    init {
        // The logger lives in the companion, so constructing any helper replaces the logger that
        // every instance uses.
        logger = RemoteLogger.getLogger(activity)
    }

    /**
     * If the cloud copy is already loaded, the callback gets null at once and nothing is fetched.
     * Otherwise a successful lookup stores the farm and reports null, and a failed lookup passes
     * its error to the same callback.
     */
    fun fetchReport(context: Context, callback: GenericCallback<Throwable?>) {
        if (cloudFarm != null) {
            callback.done(null)
            return
        }
        // A report with no cloud ID is rejected by throwing synchronously, not through the
        // callback, so callers must check the ID first or handle the exception.
        if (report.cloudId == null) throw IllegalStateException("No cloud farm ID available")
        CloudFarmReport.getById(context, report.cloudId!!, KUtils.callback { farm ->
            cloudFarm = farm
            callback.done(null)
        }, KUtils.callback { e -> callback.done(e) })
    }

    @Throws(IOException::class)
    fun shareCSV() {
        // The export runs in this order: drop status_id, prune empty columns, repair the
        // city/state text, turn the rows into CSV, save the file, then email it.
        activity.track("neighborhood_farm", "send_report")
        val csvFilename = report.csvFilename
        val utils = JSONUtils()
        val propertyArray = report.propertyArray
        utils.remove(propertyArray, "status_id")

        pruneColumns(propertyArray)

        for (element in propertyArray) {
            val cityState = element.asJsonObject["A006_CityState"]
            if (cityState != null) {
                val value = cityState.asString
                var fixed: String? = null
                // This is the index where the space before a two-letter state would sit. For
                // "Austin TX" the length is 9, so index 6 is the space and index 5 is 'n', and a
                // comma is inserted at index 6. For "Austin, TX" index 5 is already ',', so the
                // value is left alone.
                val comma = value.length - 3
                // Requiring an index of at least 1 keeps the check of the character before it in
                // range, so values shorter than four characters are never changed.
                if (comma >= 1) {
                    if (value[comma] == ' ' && value[comma - 1] != ',') fixed = StringUtilities.insert(value, ",", comma)
                    if (fixed != null) element.asJsonObject.addProperty("A006_CityState", fixed)
                }
            }
        }
        val propertyCsv = CDL.toSortedString(propertyArray)
        val helper = FileHelper()
        // The file is saved under the report's CSV filename, and shareFile then attaches it by
        // that same name.
        helper.saveFile(csvFilename, propertyCsv, false, activity)
        shareFile(csvFilename, R.string.farm_report_email_subject)
    }

    fun openPdfOptions() {
        // isOldReport shows its own error dialog before returning true, so this method simply
        // stops.
        if (isOldReport(activity)) return
        // Generating the PDF needs the network, so an offline device gets an error dialog and no
        // choices.
        if (AppUtils.getInstance(activity).isOnline(activity)) {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(R.string.farm_pdf_title)
            builder.setNegativeButton(R.string.farm_pdf_option_2
            ) { di, _ ->
                di.dismiss()
                // The number passed on is how many properties appear on each PDF page. The two
                // buttons offer 2 or 4.
                sharePdf(2)
            }
            builder.setNeutralButton(R.string.farm_pdf_option_4
            ) { di, _ ->
                di.dismiss()
                sharePdf(4)
            }
            builder.setPositiveButton(android.R.string.cancel) { di, _ -> di.dismiss() }
            val dialog = builder.create()
            dialog.setOnShowListener { DialogUtils.setButtonTextColor(dialog) }
            // Any exception from show is swallowed. If the activity cannot host the dialog,
            // nothing appears and no error is reported.
            try {
                dialog.show()
            } catch (ignore: Exception) {
            }
        } else {
            DialogUtils.getInstance(activity).showDialog(R.string.error_network, context = activity)
        }
    }

    /**
     * First asks the user to confirm sending to the agent email in Settings. After OK, the service
     * is asked to build and send the PDF for this report's cloud ID. The report must have a cloud
     * ID and the agent email must be set, or the non-null assertions throw. Both failure routes
     * hide the progress indicator, log the error and show the same message.
     */
    private fun sharePdf(propsPerPage: Int) {
        val agentEmail = Settings(activity).agentEmail

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.send_walking_farm_title)
        builder.setMessage(activity.getString(R.string.send_walking_farm_text, agentEmail))
        builder.setPositiveButton(android.R.string.ok
        ) { _, _ ->
            activity.showProgress(R.string.sending_pdf)
            activity.track("walking_farm", "export_pdf")
            val dialogUtils = DialogUtils.getInstance(activity)
            PropertyInfoService.getInstanceHO(activity) { service ->
                service.sendWalkingFarmPdf(report.cloudId!!, agentEmail!!, propsPerPage, activity, KUtils.callback { result ->
                    activity.hideProgress()
                    // Only ErrorCode.OK counts as success. Any other code is logged together with
                    // the exception carried in the result.
                    if (result.error == PropertyInfoService.ErrorCode.OK) {
                        dialogUtils.showDialog(R.string.walking_farm_pdf_success, context = activity)
                    } else {
                        logger.severe("An error occurred generating the walking farm PDF", result.exception)
                        dialogUtils.showDialog("An error occurred generating the report", context = activity)
                    }
                }, KUtils.callback { e ->
                    activity.hideProgress()
                    logger.severe("An error occurred generating the walking farm PDF", e)
                    dialogUtils.showDialog("An error occurred generating the report", context = activity)
                })
            }
        }
        builder.setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
        val dialog = builder.create()
        DialogUtils.setButtonTextColor(dialog)
        dialog.show()
    }

    /**
     * The bed and bath zeros are blanked first, so a "0" shows as an empty cell in the CSV. Those
     * two columns are still kept later, even when every row is blank.
     */
    private fun pruneColumns(array: JsonArray) {
        // blank out zero values for beds and baths
        for (element in array) {
            val row = element.asJsonObject
            val beds = row["A024_Bedrooms"]
            if ("0" == beds.asString) row.addProperty("A024_Bedrooms", "")
            val baths = row["A025_Bathrooms"]
            if ("0" == baths.asString) row.addProperty("A025_Bathrooms", "")
        }

        // this constructs a set of column names that should be kept in the result
        val usedColumns = HashSet<String>()
        // The collection pass has to finish over every row before anything is removed. A column
        // that is empty in the first rows may be filled in a later one.
        iterate(array, false, usedColumns)
        // now that we have a list, go through everything again and remove unused columns
        iterate(array, true, usedColumns)
    }

    /**
     * In collect mode (remove false) a key is marked used when its value is not a primitive, or is
     * a primitive whose string is not empty; a JSON null also counts as used, since it is not a
     * primitive. In remove mode every key not yet marked used is queued for deletion.
     */
    private fun iterate(array: JsonArray, remove: Boolean, usedColumns: MutableSet<String>) {
        val exceptions = HashSet<String>() // exclude these from the remove command
        exceptions.add("A024_Bedrooms")
        exceptions.add("A025_Bathrooms")
        for (element in array) {
            val row = element.asJsonObject
            val entries = row.entrySet()
            // Keys are gathered first and removed after the entry loop, because removing them
            // while iterating entrySet would modify the map during iteration.
            val remList = HashSet<String>()
            for ((key, value) in entries) {
                // Keys already known to be used are skipped in both modes, so the collect pass
                // never checks them again.
                if (usedColumns.contains(key)) continue
                if (remove) {
                    remList.add(key)
                    continue
                }
                if (value == null) continue
                if (value.isJsonPrimitive) {
                    if (value.asString.isNotEmpty()) usedColumns.add(key)
                } else {
                    usedColumns.add(key)
                }
            }
            for (column in remList) {
                // Bedrooms and bathrooms survive even when unused, so the CSV always has those
                // columns.
                if (exceptions.contains(column)) continue  // keep these columns even if they are unused
                row.remove(column)
            }
        }
    }

    /**
     * Only the first property is checked. If A006_CityState is missing or empty there, the report
     * counts as old and the user sees an error dialog. An empty property list is never treated as
     * old.
     */
    fun isOldReport(context: Activity): Boolean {
        val properties = report.propertyListJson
        if (properties.size > 0) {
            val firstProperty = properties[0]
            val dialogUtils = DialogUtils.getInstance(context)
            if (!firstProperty.has("A006_CityState")) {
                // The message text and the dialog's context come from the helper's activity; the
                // passed context only supplies the DialogUtils instance.
                val message = activity.getString(R.string.error_walking_farm_old_app)
                dialogUtils.showDialog(message, context = activity)
                return true
            }
            val city = firstProperty["A006_CityState"]
            if (org.apache.commons.lang.StringUtils.isEmpty(city.asString)) {
                val message = activity.getString(R.string.error_walking_farm_old_app)
                dialogUtils.showDialog(message, context = activity)
                return true
            }
        }
        return false
    }

    /**
     * Updates the local report first, then the in-memory cloud copy, then saves the cloud copy. A
     * failed save does not undo the two earlier updates; it logs, shows a dialog and reports
     * false. cloudFarm must already be loaded, or the non-null assertions throw.
     */
    fun setPropStatus(index: Int, status: LeadStatus, context: Context, callback: GenericCallback<Boolean>) {
        LeadStatusLog.log("Updating lead status for property $index to $status", activity)
        report.setStatus(index, status, activity)
        LeadStatusLog.log("Status updated locally, setting up cloud farm", activity)
        cloudFarm!!.updateStatus(index, status, activity)
        LeadStatusLog.log("Saving to Parse", activity)
        cloudFarm!!.save(context, object : GenericCallback<ParseException?> {
            override fun done(e: ParseException?) {
                if (e == null) {
                    callback.done(true)
                } else {
                    logger.severe("Error saving farm", e)
                    LeadStatusLog.log("Error saving cloud farm", e, activity)
                    DialogUtils.getInstance(activity).showDialog("Error saving report", context = activity)
                    callback.done(false)
                }
            }
        })
    }

    /**
     * A missing or JSON-null Status gives the default status. Any other value is looked up by its
     * description text, using the context.
     */
    fun getStatus(prop: JsonObject, context: Context): LeadStatus {
        if (prop.has("Status") && !prop["Status"].isJsonNull) {
            val value = prop["Status"]
            return LeadStatus.getFromDescription(value.asString, context)
        }
        return LeadStatus.defaultStatus
    }

    /**
     * Prefers the full owner name, passing tryGet both the prefixed and the plain key. Otherwise
     * it builds "first middle last": "Ann", "B", "Lee" gives "Ann B Lee", and with an empty middle
     * name it gives "Ann Lee".
     */
    fun getOwner(property: JsonObject): String {
        val utils = JSONUtils()

        // check to see if the owner's name is available
        var owner = utils.tryGet(property, "A016_OwnerName", "OwnerName")
        if (owner == null || owner.isEmpty()) {
            // name not available, get first/middle/last and construct the name
            owner = utils.tryGet(property, "A010_Owner1FirstName", "Owner1FirstName")
            val middle = utils.tryGet(property, "A011_Owner1MiddleName", "Owner1MiddleName")
            if (middle != null && middle.isNotEmpty()) owner += " $middle"
            // In this branch a last name must be present, or the non-null assertion throws.
            owner += " " + utils.tryGet(property, "A012_Owner1LastName", "Owner1LastName")!!
        }
        return owner!!
    }

    fun getOwner2(property: JsonObject): String? {
        val utils = JSONUtils()

        // check to see if the 2nd owner's name is available
        var owner = utils.tryGet(property, "A009_OwnerName2")
        // Once this branch runs, null is returned when neither a first nor a last name exists;
        // otherwise the result is a non-null string.
        if (owner == null || owner.isEmpty()) {
            // name not available, get first/middle/last and construct the name
            owner = utils.tryGet(property, "A013_Owner2FirstName")
            // The last name is read before the middle name so the both-empty check can return
            // early. With first "Ann", last "Lee" and no middle name, the result is "Ann Lee".
            val last = utils.tryGet(property, "A015_Owner2LastName")
            if (owner.isNullOrEmpty() && last.isNullOrEmpty()) return null
            val middle = utils.tryGet(property, "A014_Owner2MiddleName")
            if (middle != null && middle.isNotEmpty()) owner += " $middle"
            owner += " " + last
        }
        return owner
    }

    /**
     * The display field is returned as it is, possibly null, unless fallback is true and it is
     * blank. In that case the name built by getOwner is returned instead.
     */
    fun getOwnerDisplay(property: JsonObject, fallback: Boolean): String? {
        val displayName = JSONUtils().tryGet(property, "B001_OwnerNameDisplay")
        return if (fallback && StringUtilities.isBlank(displayName)) getOwner(property) else displayName
    }

    fun shareFile(filename: String, subjectId: Int) {
        val subject = activity.resources.getString(subjectId)
        val helper = EmailHelper(activity)
        // The subject resource is used as a format string with the report name filled in, and the
        // saved file is attached by name.
        helper.sendEmail(String.format(subject, report.name), filename, activity)
    }

    fun ownerOccupied(property: JsonObject): Boolean {
        val occupied = JSONUtils().tryGet(property, "A040_OwnerOccupied", "OwnerOccupied")
        // Only values that start with "Y" or "y", such as "Yes" or "y", count as owner-occupied.
        // Null and every other value give false.
        return occupied != null && (occupied.startsWith("Y") || occupied.startsWith("y"))
    }

    /**
     * Stores the given view position on the cloud copy and saves it with saveEventually. If the
     * cloud copy was never loaded, the position is only logged and is lost.
     */
    fun savePosition(position: Int) {
        if (cloudFarm == null) {
            logger.severe("Attempt to save view position of farm report, but report object is null")
        } else {
            cloudFarm!!.index = position
            cloudFarm!!.saveEventually()
        }
    }

    fun getReport(): FarmReport {
        return report
    }

    companion object {
        /**
         * A single cached helper. Asking for a different report replaces it.
         */
        private var instance: FarmReportHelper? = null
        /**
         * lateinit, because the first assignment happens in getInstance or in the constructor's
         * init block. Using it before either has run throws.
         */
        private lateinit var logger: RemoteLogger

        fun getInstance(farmReport: FarmReport, act: MainActivity, success: GenericCallback<FarmReportHelper?>, failure: GenericCallback<Throwable?>) {
            // The same report, compared with ==, returns the cached helper right away and does not
            // reload its cloud copy.
            if (instance != null && instance!!.report == farmReport) {
                success.done(instance)
                return
            }
            logger = RemoteLogger.getLogger(act)
            val helper = FarmReportHelper(farmReport, act)
            // The helper is cached before the cloud lookup ends. A repeat call for the same report
            // during the lookup gets it while cloudFarm is still null, and it stays cached even if
            // the lookup fails.
            instance = helper
            val report = helper.report
            if (report.cloudId != null) {
                CloudFarmReport.getById(act, report.cloudId!!, object : GenericCallback<CloudFarmReport?> {
                    override fun done(cloudFarm: CloudFarmReport?) {
                        helper.cloudFarm = cloudFarm
                        success.done(helper)
                    }
                }, object : GenericCallback<Throwable?> {
                    override fun done(e: Throwable?) {
                        logger.severe("Error getting report from parse, things are not going to go well", e)
                        failure.done(e)
                    }
                })
            } else {
                // With no cloud ID, success is called right away and cloudFarm stays null, so
                // setPropStatus cannot be used on this helper.
                success.done(helper)
            }
        }

        /**
         * Shows a dialog that cannot be cancelled by touching outside, asking for a report name,
         * with an optional notice and an optional Cancel button. success receives the name only
         * after the cloud reports that no other report already uses it. If the window token is
         * invalid, the method returns without calling either callback.
         */
        fun editReportName(title: String, cancel: Boolean, reportName: String?, notice: Array<String>?, activity: FragmentActivity, success: GenericCallback<String?>, failure: GenericCallback<Throwable?>) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.report_save, null)
            val builder = AlertDialog.Builder(activity)
            builder.setView(view)
            builder.setTitle(title)
            builder.setCancelable(false)
            val text = view.findViewById<EditText>(R.id.reportName)
            text.setText(reportName)
            val noticeStr = getNoticeString(notice, activity)
            if (noticeStr.isNotEmpty()) {
                val noticeTxt = view.findViewById<TextView>(R.id.notice)
                noticeTxt.text = noticeStr
            }
            // the real click handling is attached to the button once the dialog is shown
            builder.setPositiveButton(activity.resources.getString(android.R.string.ok)) { _, _ -> }
            if (cancel) builder.setNegativeButton(activity.resources.getString(android.R.string.cancel)) { di, _ -> di.dismiss() }
            val dialog = builder.create()
            DialogUtils.setButtonTextColor(dialog)
            try {
                dialog.show()
            } catch (ignore: WindowManager.BadTokenException) {
                return
            }
            // Setting the listener on the button after show stops AlertDialog from dismissing
            // itself on click. The dialog stays open for an empty name, a name already in use, or
            // a failed lookup.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = text.text.toString()
                // An empty name does nothing. A name made only of spaces still goes on to the
                // cloud check.
                if (name.isNotEmpty()) {
                    val dialogUtils = DialogUtils.getInstance(activity)
                    dialogUtils.showProgress("Saving report", activity, true)
                    CloudFarmReport.getExistingName(activity, name, object : GenericCallback<String?> {
                        override fun done(result: String?) {
                            // A non-null result is the existing report name that clashes. It goes
                            // into the error message and the dialog stays open for another try.
                            if (result != null) {
                                dialogUtils.hideProgress()
                                dialogUtils.showDialog(activity.getString(R.string.error_report_name_exists, result), context = activity)
                            } else {
                                dialogUtils.hideProgress()
                                dialog.dismiss()
                                success.done(name)
                            }
                        }
                    }, object : GenericCallback<Throwable?> {
                        override fun done(error: Throwable?) {
                            dialogUtils.hideProgress()
                            // On failure the name dialog is left open and the error goes to the
                            // caller.
                            failure.done(error)
                        }
                    })
                }
            }
        }

        /**
         * A null or empty array gives "". One entry is passed on its own to note_single. Several
         * entries become lines such as "- A\n- B\n" plus one more newline before they go into
         * note_multiple.
         */
        fun getNoticeString(notice: Array<String>?, activity: FragmentActivity): String {
            var noticeStr = ""
            if (notice != null && notice.size > 0) {
                if (notice.size == 1) {
                    noticeStr = activity.getString(R.string.note_single, notice[0])
                } else {
                    var message = ""
                    for (skipped in notice) message = "$message- $skipped\n"
                    noticeStr = activity.getString(R.string.note_multiple, "$message\n")
                }
            }
            return noticeStr
        }

        fun getAddressString(property: JsonObject): String {
            val addr = getStreetAddress(property, true)
            val cityState = getCityState(property)
            // Joins the street address (with unit), a newline, then "city, state zip", for example
            // "12 Oak St 4\nSpringfield, IL 62701". The postal code must be present, or the
            // assertion throws.
            return addr + "\n" + cityState[0] + ", " + cityState[1] + " " + getPostalCode(property)!!
        }

        fun getMailingAddressString(property: JsonObject): String {
            val utils = JSONUtils()
            var street = utils.tryGet(property, "A017_FullMailAddress", "FullMailAddress")
            val cityState = getMailingCityState(property)
            // The ", " goes in only when both city and state are present. The Zip4 value always
            // follows after a single space, and it must be present or the assertion throws.
            if (StringUtilities.isNotBlank(cityState[0])) {
                street += "\n" + cityState[0]
                if (StringUtilities.isNotBlank(cityState[1])) street += ", "
            }
            if (StringUtilities.isNotBlank(cityState[1])) street += cityState[1]
            street += " " + utils.tryGet(property, "A019_MailAddressZip4", "MailAddressZip4")!!
            return street!!
        }

        fun getAddress(property: JsonObject): Address {
            val address = Address(Locale.US)
            address.setAddressLine(0, getStreetAddress(property, false))
            val unit = JSONUtils().tryGet(property, "A005_UnitNumber", "UnitNumber")
            if (unit != null && unit.isNotEmpty()) address.setAddressLine(1, unit)
            val cityState = getCityState(property)
            address.locality = cityState[0]
            address.adminArea = cityState[1]
            address.postalCode = getPostalCode(property)
            if (property.has("A041_Latitude")) {
                val lat = property["A041_Latitude"]
                if (lat.asString.isNotEmpty()) {
                    address.latitude = property["A041_Latitude"].asDouble
                    address.longitude = property["A042_Longitude"].asDouble
                }
            }
            return address
        }

        fun getStreetAddress(property: JsonObject, includeUnit: Boolean): String {
            val utils = JSONUtils()
            var address = utils.tryGet(property, "A001_Address", "Address")
            // Without a full address field, the address is rebuilt as "house number street name".
            if (address == null || address.isEmpty()) {
                val houseNumber = utils.tryGet(property, "A002_HouseNumber", "HouseNumber")
                // With no house number either, the whole mailing address block is returned. That
                // block can span several lines and already holds city, state and zip, and the unit
                // is not appended.
                if (org.apache.commons.lang.StringUtils.isEmpty(houseNumber)) return getMailingAddressString(property)
                address = houseNumber + " " + utils.tryGet(property, "A004_StreetName", "StreetName")!!
            }
            if (includeUnit) {
                val unit = utils.tryGet(property, "A005_UnitNumber", "UnitNumber")
                if (unit != null && unit.isNotEmpty()) address += " $unit"
            }
            return address!!
        }

        /**
         * Splits on single spaces and takes the last token as the state and the rest, rejoined
         * with spaces, as the city. "Salt Lake City UT" gives ["Salt Lake City", "UT"]. "Boston"
         * alone gives city "" and state "Boston". A missing or empty field gives ["", ""].
         */
        private fun getCityState(property: JsonObject): Array<String> {
            var city: String? = null
            var state: String? = null
            val cityState = JSONUtils().tryGet(property, "A006_CityState", "CityState")
            if (cityState != null && cityState.isNotEmpty()) {
                // dropLastWhile removes empty tokens left by trailing spaces, so "Denver CO "
                // still ends in the state "CO".
                val keyParts = cityState.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (keyParts.isNotEmpty()) {
                    city = ""
                    var i = 0
                    val length = keyParts.size - 1
                    while (i < length) {
                        if (city!!.isNotEmpty()) city += " "
                        city += keyParts[i]
                        i++
                    }
                    state = keyParts[keyParts.size - 1]
                }
            }
            return arrayOf(city ?: "", state ?: "")
        }

        fun getPostalCode(property: JsonObject): String? {
            val utils = JSONUtils()
            var zip = utils.tryGet(property, "A007_ZipCode", "ZipCode")
            // The Zip4 fields are used only when the main zip fields are missing or empty. The
            // result is null when neither is found.
            if (zip == null || zip.isEmpty()) zip = utils.tryGet(property, "A008_Zip4", "Zip4")
            return zip
        }

        /**
         * Splits the mailing city/state field the same way as getCityState, so
         * getMailingAddressString can tell a blank city apart from a blank state.
         */
        private fun getMailingCityState(property: JsonObject): Array<String> {
            var city: String? = null
            var state: String? = null
            val cityState = JSONUtils().tryGet(property, "A018_MailAddressCityState", "MailAddressCityState")
            if (cityState != null && cityState.isNotEmpty()) {
                val keyParts = cityState.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (keyParts.isNotEmpty()) {
                    city = ""
                    var i = 0
                    val length = keyParts.size - 1
                    while (i < length) {
                        if (city!!.isNotEmpty()) city += " "
                        city += keyParts[i]
                        i++
                    }
                    state = keyParts[keyParts.size - 1]
                }
            }
            return arrayOf(city ?: "", state ?: "")
        }
    }
}

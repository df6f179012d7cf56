/*
 * Runs a property lookup against the property info service and turns the answer into screen
 * changes: a chooser when several properties match, a detail view when one does, or a dialog for
 * errors. queryWebService checks connectivity and credentials, saves the address and its type,
 * then calls one of four finders. Both the result and the thrown-error callbacks end in
 * handleResponse, errors after handleError wraps them. For a terms error handleResponse waits for
 * a local broadcast whose answer can accept the terms and re-run the saved query. Every result
 * reaching handleResponse is finally passed to the registered callback, if one is set.
 */
package com.alremex.common.utils

import android.location.Address
import android.os.Bundle
import android.widget.Toast
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.Authentication
import com.alremex.common.models.Property
import com.alremex.common.models.PropertyReport
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.common.utils.services.LoginService
import com.alremex.common.utils.services.PropertyInfoService
import com.alremex.common.utils.services.PropertyInfoService.EAddressType
import com.alremex.common.utils.services.WebServiceResult
import com.alremex.common.views.PropertyInfoDisplay
import com.alremex.common.views.PropertySelector
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.parceler.Parcels
import java.util.Date
import java.util.regex.Pattern

class PropertyQueryManager(private val activity: MainActivity) {
    companion object {
        /**
         * Status codes meaning the query matched more than one property. receivedPropertyInfo
         * sends a property with one of these codes to the selector list instead of an error
         * dialog. Matching is exact, and a null code is never contained.
         */
        private val multiPropertyCodes = HashSet<String>()
        init {
            multiPropertyCodes.add("NM")
            multiPropertyCodes.add("MM")
        }
    }

    /**
     * Holds a single callback; registerCallback replaces any earlier one. handleResponse calls it
     * for every result, including null and error results, so callers wanting only successes can
     * extend RunOnSuccess.
     */
    private var success: GenericCallback<WebServiceResult<Property>>? = null

    /**
     * The address and type are saved by queryWebService before the asynchronous call.
     * handleResponse hands them to the detail view and acceptTerms re-runs the query with them.
     * Starting a second query before the first answers overwrites them.
     */
    private var address: Address? = null
    private var addressType: PropertyInfoService.EAddressType? = null

    private val logger = RemoteLogger.getLogger(activity)

    /**
     * Query manager does the following:
     * <ol>
     * <li>Fires off web service
     * <li>Handles terms error
     * <li>Handles expired password error
     * <li>Handles property list fragment if not single APN
     * <li>Handles single property fragment if valid APN
     * </ol>
     *
     */

    interface QueryResponseHandler {
        fun termsAccepted(version: String, context: Context)
        fun termsRejected()
        fun termsError(result: WebServiceResult<*>?, t: Throwable?)
        fun handleResponse(result: WebServiceResult<Property>)
    }

    /**
     * Receives the outcome of the terms dialog from the receiver registered in handleResponse.
     * acceptTerms reports its own failures through termsError.
     */
    private val responseHandler: QueryResponseHandler = object : QueryResponseHandler {
        override fun termsAccepted(version: String, context: Context) {
            acceptTerms(version, context)
        }
        override fun termsRejected() {
            // nothing to do
        }
        override fun termsError(result: WebServiceResult<*>?, t: Throwable?) {
            // A NETWORK error code gets the data-provider message. A null result, as when
            // acceptTerms passes a throwable, or any other code gets the internal-error message.
            var message: Int
            if (result?.error === PropertyInfoService.ErrorCode.NETWORK) {
                message = R.string.error_network_data_provider
            } else {
                message = R.string.error_internal
            }
            DialogUtils.getInstance(activity).showDialog(message, context = activity)
        }
        override fun handleResponse(result: WebServiceResult<Property>) {
            this@PropertyQueryManager.handleResponse(result)
        }
    }

    fun registerCallback(cb: GenericCallback<WebServiceResult<Property>>) {
        this.success = cb
    }

    /**
     * A registered callback that runs only when the query succeeded, so the caller can close
     * itself once the property (or the list of matches) is shown.
     */
    abstract class RunOnSuccess : GenericCallback<WebServiceResult<Property>> {
        abstract fun run(result: WebServiceResult<*>)

        /**
         * Calls run only for a non-null result whose isOK is true, so failures and null results
         * are dropped.
         */
        override fun done(result: WebServiceResult<Property>?) {
            if (result != null && result.isOK) run(result)
        }
    }

    /**
     * Every branch below applies !! to currentAddress, so callers must pass a non-null address.
     * The progress shown here is hidden by handleResponse or receivedPropertyInfo on some
     * outcomes, and it stays up on others.
     */
    fun queryWebService(currentAddress: Address?, addressType: EAddressType?) {
        /**
         * Fires off a web query given the supplied parameter type (zip/city-state/owner/APN).
         */

        // check for network connection
        if (!AppUtils.getInstance(activity).isOnline(activity)) {
            DialogUtils.getInstance(activity).showDialog(R.string.error_network, context = activity)
            // todo: offer to store in queue and process when coverage resumes
        } else {
            val message = activity.getString(R.string.query_text)
            activity.showProgress(message)

            // Black Knight users need a username and password stored in settings
            val settings = Settings(activity)
            // The query is blocked only when no username and password are stored and isBlackKnight
            // is also true. Otherwise it goes ahead without credentials.
            if (!settings.hasUsernamePassword() && settings.isBlackKnight(activity)) {
                Toast.makeText(activity, "Please set username and password in Settings screen", Toast.LENGTH_LONG).show()
                activity.hideProgress()
                return
            }

            // query the property info service
            this.address = currentAddress
            this.addressType = addressType
            // The service is delivered to this lambda, and the dispatch by address type runs
            // inside it.
            PropertyInfoService.getInstanceHO(activity) { service: PropertyInfoService ->
                if (addressType === EAddressType.ZIP) {
                    service.findByZip(currentAddress!!, activity,
                        object : GenericCallback<WebServiceResult<Property>> {
                            override fun done(result: WebServiceResult<Property>) {
                                handleResponse(result)
                            }
                        },
                        object : GenericCallback<Throwable> {
                        override fun done(e: Throwable) {
                            handleError(e)
                        }
                    })
                } else if (addressType === EAddressType.CITYSTATE) {
                    service.findByCityState(currentAddress!!, activity,
                        object : GenericCallback<WebServiceResult<Property>> {
                            override fun done(result: WebServiceResult<Property>) {
                                handleResponse(result)
                            }
                        },
                        object : GenericCallback<Throwable> {
                        override fun done(e: Throwable) {
                            handleError(e)
                        }
                    })
                } else if (addressType === EAddressType.OWNER) {
                    service.findByOwner(currentAddress!!, activity,
                        object : GenericCallback<WebServiceResult<Property>> {
                            override fun done(result: WebServiceResult<Property>) {
                                handleResponse(result)
                            }
                        },
                        object : GenericCallback<Throwable> {
                        override fun done(e: Throwable) {
                            handleError(e)
                        }
                    })
                } else {
                    // Any type other than ZIP, CITYSTATE or OWNER, including null, is sent as an
                    // APN lookup.
                    service.findByApn(currentAddress!!, activity, object : GenericCallback<WebServiceResult<Property>> {
                        override fun done(result: WebServiceResult<Property>) {
                            handleResponse(result)
                        }
                    }, object : GenericCallback<Throwable> {
                        override fun done(e: Throwable) {
                            handleError(e)
                        }
                    })
                }
            }
        }
    }

    /**
     * On an OK result the saved query runs again through queryWebService, repeating its network
     * and credential checks. Any other code, or a thrown error, goes to termsError.
     */
    private fun acceptTerms(version: String, context: Context) {
        val service = LoginService(context)
        service.acceptTermsProperty(version, activity, { result: WebServiceResult<Authentication> ->
            if (result.error === PropertyInfoService.ErrorCode.OK) {
                // properly logged in, retry
                queryWebService(address, addressType)
            } else {
                responseHandler.termsError(result, null)
            }
        }, { err: Throwable ->
            responseHandler.termsError(null, err)
        })
    }

    /**
     * Branches on the error code. An OK result goes to receivedPropertyInfo. Null and unrecognised
     * errors get a dialog and hide progress. NETWORK, EXPIRED_PASSWORD and TERMS show their own
     * dialogs. All branches then fall through to the registered callback.
     */
    fun handleResponse(result: WebServiceResult<Property>?) {
        /**
         * Internal handler before we pass back to registered callback (if it exists)
         * We have to process the messages in order to display handle the error
         */
        val instance = DialogUtils.getInstance(activity)
        if (result == null) {
            activity.hideProgress()
            instance.showDialog("A query error occurred", context = activity)
        } else if (result.error === PropertyInfoService.ErrorCode.OK) {
            // The cast assumes an OK result always carries a Property body.
            val theProperty = result.body as Property
            receivedPropertyInfo(theProperty, this.address, this.addressType, activity)
        } else if (result.error === PropertyInfoService.ErrorCode.NETWORK) {
            instance.showDialog(R.string.error_network_data_provider, context = activity)
        } else if (result.error === PropertyInfoService.ErrorCode.EXPIRED_PASSWORD) {
            val settings = Settings(activity)
            val username = settings.username
            val password = settings.password
            // Both stored credentials must be non-null here; the !! throws otherwise.
            instance.promptForPasswordChange(username!!, password!!, activity)
        } else if (result.error === PropertyInfoService.ErrorCode.TERMS) {
            // The current time in epoch milliseconds goes along with the terms error; the answer
            // to that dialog goes to responseHandler, once.
            val id = Date().time
            LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.getLongExtra("id", 0) != id) return
                    // The receiver unregisters before acting. A retry that meets another terms
                    // error then registers a fresh receiver, and this one never fires twice.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    // A missing "accepted" extra counts as a rejection. When accepted, the
                    // "version" extra must be present, or the !! throws.
                    if (intent.getBooleanExtra("accepted", false)) responseHandler.termsAccepted(intent.getStringExtra("version")!!, activity)
                    else responseHandler.termsRejected()
                }
            }, IntentFilter(RepConstants.TERMS_COMPLETE))
            // The same id is passed to the terms dialog, which is what the receiver compares
            // against.
            instance.showTermsError(result, id, activity)
        } else {
            activity.hideProgress()

            // any other error
            var errorMessage = if (result.body == null) result.errorMessage else (result.body as Property).status
            instance.showDialog(errorMessage ?: activity.getString(R.string.error_internal), context = activity)
            if (result.exception != null) {
                val e = result.exception
                // The logger is called only when an exception is attached, as for results built by
                // handleError.
                logger.severe("Error from QueryHandler", e!!)
            }
        }
        if (success != null) {
            success!!.done(result)
        }
    }

    /**
     * Call when a query fails with an exception
     */
    fun handleError(e: Throwable) {
        // convert to a standard web service error and do something
        val result = WebServiceResult<Property>()
        result.error = PropertyInfoService.ErrorCode.EXCEPTION
        result.errorMessage = e.message
        result.exception = e
        handleResponse(result)
    }

    /**
     * A property that is not successful opens the selector when its code marks multiple matches;
     * otherwise its status is shown. A successful property is uploaded and shown in the detail
     * view.
     */
    private fun receivedPropertyInfo(theProperty: Property, address: Address?, addressType: EAddressType?, activity: MainActivity) {
        // test for the case where the query returned multiple properties and
        // we need to offer a choice
        if (!theProperty.isSuccessful) {
            val statusCode = theProperty.statusCode
            if (isMultipleProperty(statusCode)) {
                logger.info("Query manager found multiple properties, sending to property list")
                val bundle = Bundle()
                bundle.putParcelable("com.alremex.common.propertyData", Parcels.wrap(theProperty))
                val propertySelector = PropertySelector()
                propertySelector.arguments = bundle
                activity.replaceFragment(propertySelector)
                activity.hideProgress()
            } else {
                // if the status message contains "ERROR:" strip the first occurrence off
                var statusMessage = theProperty.status!!
                val pattern = Pattern.compile("ERROR:")
                if (pattern.matcher(statusMessage).find()) {
                    val m = pattern.matcher(statusMessage)
                    statusMessage = m.replaceFirst("")
                }

                DialogUtils.getInstance(activity).showDialog(statusMessage, context = activity)
            }
        } else {
            // The upload runs asynchronously, and a failure is only logged. The detail view is
            // shown whether or not saving succeeds.
            storeProperty(theProperty)
            logger.info("Query manager found single property, sending to property view")
            val bundle = Bundle()
            bundle.putParcelable("com.alremex.common.propertyData", Parcels.wrap(theProperty))
            bundle.putParcelable("com.alremex.common.propertyAddress", address)
            bundle.putSerializable("com.alremex.common.addressType", addressType)
            bundle.putBoolean("com.alremex.common.queryWebservice", false) // query manager has already retrieved the property
            val propertyInfoDisplay = PropertyInfoDisplay()
            propertyInfoDisplay.arguments = bundle
            activity.replaceFragment(propertyInfoDisplay)
        }
    }

    /**
     * A null status code is never in the set, so it leads to the error-dialog path.
     */
    private fun isMultipleProperty(statusCode: String?): Boolean {
        return multiPropertyCodes.contains(statusCode)
    }

    private fun storeProperty(theProperty: Property) {
        PropertyReport.save(activity, theProperty, object : GenericCallback<PropertyReport> {
            override fun done(report: PropertyReport) {
                logger.info("Saved property to cloud storage")
            }
        }, object : GenericCallback<Throwable> {
            override fun done(e: Throwable) {
                logger.severe("Error uploading property report", e)
            }
        })
    }
}

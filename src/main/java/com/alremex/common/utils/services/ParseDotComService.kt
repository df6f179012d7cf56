/*
 * Sets up the Parse SDK for the app and wraps its saves and queries with retry logic. One
 * process-wide instance comes from getInstance and reads the server URL and app id through
 * getParseConfig, which picks dev, test or production resources from a stored target. setUpParse
 * registers the model subclasses, initializes Parse on a background task, marks the service ready,
 * broadcasts ACTION_PARSE_READY and then refreshes the current user. saveWithRetry and
 * queryWithRetry retry once, after a 500 ms delay, on a connection failure or timeout. If an
 * object save has not finished within 15 seconds, saveWithRetry falls back to a REST PUT through a
 * Retrofit service that is built on first use.
 */
package com.alremex.common.utils.services

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Parcel
import android.util.Log
import android.util.SparseArray

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import bolts.Task

import com.nullwire.trace.ExceptionHandler
import com.parse.FindCallback
import com.parse.GetCallback
import com.parse.LogInCallback
import com.parse.Parse
import com.parse.ParseACL
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.models.CloudFarmReport
import com.alremex.common.models.Company
import com.alremex.common.models.County
import com.alremex.common.models.FarmAlert
import com.alremex.common.models.LeadStatusLog
import com.alremex.common.models.LogEntry
import com.alremex.common.models.PropertyReport
import com.alremex.common.models.State
import com.alremex.common.models.User
import com.alremex.common.utils.AppInfo
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.AsyncUtils
import com.alremex.common.utils.ExceptionSender
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.RetrofitHelper
import com.alremex.common.utils.Settings
import com.alremex.common.utils.logging.ParseLog
import com.alremex.common.utils.logging.RemoteLogger

import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.parceler.ParcelConverter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The constructor is private, so getInstance is the only way to create an instance, and it keeps
 * just one.
 */
class ParseDotComService private constructor(context: Context) {
    /**
     * Becomes true only on the background path of setUpParse, after Parse.initialize has returned
     * or thrown IllegalStateException. Outside this module it can be read but not set.
     */
    var isParseReady = false
        internal set
    val serverUrl: String
    val appId: String

    /**
     * The fields are read once, at construction. setUpParse and getParseService each call
     * getParseConfig again rather than using them, so a target changed after construction can
     * leave these fields out of step with what those calls use.
     */
    init {
        val config = getParseConfig(context)
        serverUrl = config.get(PARSE_CONFIG_URL)
        appId = config.get(PARSE_CONFIG_APP_ID)
    }

    /**
     * When Parse is already ready, the call only rebroadcasts ACTION_PARSE_READY, so a receiver
     * registered late still gets the signal. Otherwise every step runs on a bolts background task,
     * and the method returns before setup has finished.
     */
    fun setUpParse(context: Context) {
        if (isParseReady) {
            broadcastParseReady(context)
        } else {
            Task.callInBackground<Void> {
                try {
                    // Subclasses are registered before Parse.initialize, as the Parse SDK requires
                    // for queries and fetches to return these model types.
                    ParseObject.registerSubclass(User::class.java)
                    ParseObject.registerSubclass(Company::class.java)
                    ParseObject.registerSubclass(State::class.java)
                    ParseObject.registerSubclass(County::class.java)
                    ParseObject.registerSubclass(AppInfo::class.java)
                    ParseObject.registerSubclass(ParseLog::class.java)
                    ParseObject.registerSubclass(CloudFarmReport::class.java)
                    ParseObject.registerSubclass(FarmAlert::class.java)
                    ParseObject.registerSubclass(PropertyReport::class.java)
                    ParseObject.registerSubclass(LeadStatusLog::class.java)

                    val parseConfig = getParseConfig(context)
                    val serverUrl = parseConfig.get(PARSE_CONFIG_URL)
                    val appId = parseConfig.get(PARSE_CONFIG_APP_ID)

                    Log.i("App", "Initializing parse with server url $serverUrl and app id $appId")

                    //parse.com initialization
                    val builder = Parse.Configuration.Builder(context)
                    // In debug builds, the OkHttp client logs full request and response bodies.
                    if (AppUtils.getInstance(context).isDebug(true)) {
                        builder.clientBuilder(
                            OkHttpClient.Builder().addInterceptor(
                                HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
                            )
                        )
                    }

                    // An IllegalStateException from initialize is ignored. Setup then carries on,
                    // so the service is still marked ready and the broadcast is still sent.
                    try {
                        Parse.initialize(builder.applicationId(appId)
                            .clientKey("")
                            .server(serverUrl)
                            .build()
                        )
                    } catch (e: IllegalStateException) {
                    }

                    // The flag is set before the broadcast so that a receiver which checks
                    // isParseReady already sees true.
                    isParseReady = true

                    broadcastParseReady(context)

                    // Retry is allowed here, so a network error or an invalid session token gets
                    // one more fetch. touchUser runs only when the fetch succeeds. With no current
                    // user, nothing happens.
                    refreshCurrentUser(context, true) { success ->
                        if (success) {
                            User.touchUser(context)
                        }
                    }

                    val result =
                        ExceptionHandler.register(context, ExceptionSender(context), false)

                    // When ExceptionHandler.register returns false, all stored LogEntry records
                    // are deleted.
                    if (!result) {
                        LogEntry.deleteAll()
                    }

                } catch (e: Exception) {
                    // Any exception during setup is only logged. If it is thrown before the ready
                    // flag is set, the flag stays false and no broadcast is sent.
                    Log.e("PropertyForce", "Error setting up parse", e)
                }

                // The Void result the task requires.
                null
            }
        }
    }

    /**
     * The broadcast is local, so only receivers in this process registered for ACTION_PARSE_READY
     * get it.
     */
    internal fun broadcastParseReady(context: Context) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(Intent(ACTION_PARSE_READY))
    }

    /**
     * Parcel format: an int count, then for each id a string and a two-element boolean array
     * holding read then write. A null ACL is written as a count of 0, and a count of 0 reads back
     * as null, so an ACL with no entries also comes back as null.
     */
    class ParseACLParcelConverter : ParcelConverter<ParseACL> {

        override fun toParcel(input: ParseACL?, parcel: Parcel) {
            if (input == null) {
                parcel.writeInt(0)
                return
            }
            try {
                // Reflection is used only to get the ids and how many there are. The flags
                // themselves come from the public getReadAccess and getWriteAccess.
                val fieldPermissionsById = ParseACL::class.java.getDeclaredField("permissionsById")
                fieldPermissionsById.isAccessible = true
                val permissionsById = fieldPermissionsById.get(input) as Map<String, *>
                parcel.writeInt(permissionsById.size)
                // ParseACL's own permissions type is neither visible here nor serializable, so each
                // id is written with its read and write flags.
                for (key in permissionsById.keys) {
                    parcel.writeString(key)
                    parcel.writeBooleanArray(booleanArrayOf(input.getReadAccess(key), input.getWriteAccess(key)))
                }
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }

        /**
         * Reads in the same order toParcel writes. Example: count 1, then "u1", then [true, false]
         * gives an ACL where u1 can read but not write.
         */
        override fun fromParcel(parcel: Parcel): ParseACL? {
            val size = parcel.readInt()
            if (size == 0) {
                return null
            }
            val result = ParseACL()
            for (i in 0 until size) {
                val key = parcel.readString()!!
                val flags = parcel.createBooleanArray()!!
                result.setReadAccess(key, flags[0])
                result.setWriteAccess(key, flags[1])
            }
            return result
        }
    }

    /**
     * With no current user, the callback is never called. When retry is true, any fetch error goes
     * to checkRetry. If checkRetry approves, one more fetch runs with retry false, so a second
     * error ends with callback(false).
     */
    internal fun refreshCurrentUser(context: Context, retry: Boolean, callback: (Boolean) -> Unit) {
        ParseUser.getCurrentUser()?.let {
            it.fetchInBackground(object : GetCallback<ParseUser> {
                override fun done(fetched: ParseUser?, ex: ParseException?) {
                    // The infix and evaluates both operands. The result is the same as && because
                    // both sides are plain booleans.
                    if ((ex != null) and retry) {
                        checkRetry(ex!!, context) { success ->
                            if (success) {
                                refreshCurrentUser(context, false, callback)
                            } else {
                                callback(false)
                            }
                        }
                    } else if (ex != null) {
                        callback(false)
                    } else {
                        callback(true)
                    }
                }
            })
        }
    }

    companion object {
        private val TAG = ParseDotComService::class.java.simpleName
        /**
         * Lazily created caches shared by every caller in the process.
         */
        private var instance: ParseDotComService? = null
        private var parseService: ParseService? = null

        /**
         * Keys into the SparseArray that getParseConfig returns.
         */
        val PARSE_CONFIG_URL = 0
        val PARSE_CONFIG_APP_ID = 1

        val ACTION_PARSE_READY = "PARSE_READY"

        /**
         * A null parseTarget counts as "release". "debug" selects the dev resources and "qa" the
         * test ones. Any other value, for example "staging", falls to the production strings.
         */
        fun getParseConfig(context: Context): SparseArray<String> {

            val parseTargetParameter = Settings(context).parseTarget ?: "release"

            val result = SparseArray<String>()
            when (parseTargetParameter) {
                //use production by default
                "debug" -> {
                    result.put(PARSE_CONFIG_URL, Resource.getString(context, R.string.parse_server_url_dev))
                    result.put(PARSE_CONFIG_APP_ID, Resource.getString(context, R.string.parse_application_id_dev))
                }
                "qa" -> {
                    result.put(PARSE_CONFIG_URL, Resource.getString(context, R.string.parse_server_url_test))
                    result.put(PARSE_CONFIG_APP_ID, Resource.getString(context, R.string.parse_application_id_test))
                }
                else -> {
                    result.put(PARSE_CONFIG_URL, Resource.getString(context, R.string.parse_server_url_prod))
                    result.put(PARSE_CONFIG_APP_ID, Resource.getString(context, R.string.parse_application_id_prod))
                }
            }

            return result
        }

        /**
         * Synchronized so that two threads calling at once cannot each build an instance. The
         * context of the first call is the one used to read the config.
         */
        @Synchronized
        fun getInstance(context: Context): ParseDotComService {
            if (instance == null) {
                instance = ParseDotComService(context)
            }

            return instance!!
        }

        /**
         * True only for a ParseException whose code is CONNECTION_FAILED or TIMEOUT. Any other
         * Throwable gives false.
         */
        fun isNetworkError(e: Throwable): Boolean {
            return ((e is ParseException) && ((e.code == ParseException.CONNECTION_FAILED) || (e.code == ParseException.TIMEOUT)))
        }

        /**
         * Writes the objectId followed by one "key: value" line per key. Example: id a1 with
         * name=x gives "objectId: a1\nname: x".
         */
        fun toString(pfo: ParseObject): String {
            val sb = StringBuilder()
            sb.append("objectId: ").append(pfo.objectId)
            for (key in pfo.keySet()) {
                val value = pfo.get(key)
                sb.append("\n").append(key).append(": ").append(value)
            }
            return sb.toString()
        }

        /**
         * A connection failure or timeout approves a retry after 500 ms. Handler() binds to the
         * calling thread's Looper, so this must be called on a thread that has one. Other errors
         * go to the session check, which approves a retry only after the user has been refreshed.
         */
        fun checkRetry(error: ParseException, context: Context, shouldRetry: (Boolean) -> Unit) {
            if ((error.code == ParseException.CONNECTION_FAILED) || (error.code == ParseException.TIMEOUT)) {
                Handler().postDelayed({ ->
                    shouldRetry(true)
                }, (500).toLong())
            } else {
                // The first argument runs after the user has been refreshed. The two lambdas
                // report no retry, one for an error that is not a session error and one for a
                // failed refresh.
                handleInvalidSessionToken(error, context, KUtils.run {
                    shouldRetry(true)
                }, {
                    shouldRetry(false)
                }, {
                    shouldRetry(false)
                })
            }
        }

        /**
         * An error counts as a session error if its code is INVALID_SESSION_TOKEN or its message
         * contains "invalid session token" in any letter case. Only then is User.refreshUser
         * called, and the outcome of the refresh picks between runAfterLogin and failure.
         */
        private fun handleInvalidSessionToken(e: ParseException, context: Context, runAfterLogin: Runnable, noActionCallback: () -> Unit, failure: (ParseException) -> Unit) {
            if ((e.code != ParseException.INVALID_SESSION_TOKEN) &&
                    (e.message?.toLowerCase()?.contains("invalid session token") != true)) {
                Log.d("PropertyForce", "Parse error is not an invalid session token error")
                noActionCallback()
                return
            }

            User.refreshUser(context, object : LogInCallback {
                override fun done(parseUser: ParseUser?, e: ParseException?) {
                    val logger = RemoteLogger.getLogger(context)
                    if (e == null) {
                        logger.debug("Successfully refreshed user, retrying parse operation")
                        runAfterLogin.run()
                    } else {
                        logger.severe("Error refreshing user", e)
                        failure(e)
                    }
                }
            })
        }

        /**
         * Public entry point: the first attempt is allowed one retry.
         */
        fun saveWithRetry(po: ParseObject, context: Context, callback: SaveCallback) {
            saveWithRetry(po, null, context, callback, true)
        }

        /**
         * The file variant. It gets retries, but there is no 15-second REST fallback.
         */
        fun saveWithRetry(file: ParseFile, context: Context, callback: SaveCallback) {
            saveWithRetry(null, file, context, callback, true)
        }

        /**
         * Exactly one of po and file is expected to be non-null. A retry calls this again with
         * retry false, so it gets a new latch and flag, and there is at most one retry.
         */
        internal fun saveWithRetry(po: ParseObject?, file: ParseFile?, context: Context, callback: SaveCallback, retry: Boolean) {

            val signal = CountDownLatch(1)
            val completed = AtomicBoolean(false)
            // The latch is released on every callback. The completed flag lets only the first of
            // the save callback and the timeout path report, so a save that finishes after the
            // fallback has started returns early and never calls callback a second time.
            val saveCallback = getSaveCallback({ e ->
                signal.countDown()
                if (!completed.compareAndSet(false, true)) return@getSaveCallback
                // Only network errors are retried here. A session error goes straight to the
                // callback even though checkRetry could handle it.
                if (e != null && (retry) && isNetworkError(e)) {
                    checkRetry(e, context) { success ->
                        if (success) {
                            saveWithRetry(po, file, context, callback, false)
                        } else {
                            callback.done(e)
                        }
                    }
                } else {
                    callback.done(e)
                }
            })

            if (po != null) {
                // The ACL is replaced only when someone is logged in. When no user is logged in,
                // the object keeps whatever ACL it already had.
                if ((po !is ParseUser) && (ParseUser.getCurrentUser() != null)) {
                    // make any parse objects be publicly readable & writable, unless the object is a user
                    val acl = ParseACL()
                    acl.publicReadAccess = true
                    acl.publicWriteAccess = true
                    po.acl = acl
                }

                po.saveInBackground(saveCallback)

                //wait up to 15 seconds for the save to finish before returning
                AsyncUtils.await(signal, 15, KUtils.callback { result: Boolean ->
                    if (!result && completed.compareAndSet(false, true)) {
                        if (file != null) {
                            callback.done(ParseException(ParseException.CONNECTION_FAILED, "Save failed"))
                        } else {
                            saveViaRest(po, context, callback) //fall back to saving through the REST API
                        }
                    }
                })
            } else {

                // A file save has no timeout, so its callback fires only when the SDK reports
                // back.
                file!!.saveInBackground(saveCallback)
            }
        }

        /**
         * The service is built once and cached with the config current at that time. An appended
         * "/" lets Retrofit resolve "classes/..." under the server path instead of replacing its
         * last segment.
         */
        private fun getParseService(context: Context): ParseService {
            if (parseService == null) {
                val config = getParseConfig(context)
                val interceptor = RetrofitHelper.getInterceptor { chain: Interceptor.Chain ->
                    ParseDotComService.interceptRequest(chain, config.get(PARSE_CONFIG_APP_ID))
                }
                val baseUrl = (config.get(PARSE_CONFIG_URL)) + "/"
                val params = RetrofitHelper.RetrofitParams(baseUrl).setInterceptor(interceptor)
                parseService = RetrofitHelper.getRetrofit(params, context).create(ParseService::class.java)
            }
            return parseService as ParseService
        }

        @Throws(IOException::class)
        fun interceptRequest(chain: Interceptor.Chain, appId: String): Response {

            val original = chain.request()
            val originalHttpUrl = original.url()
            val url = originalHttpUrl.newBuilder().build()

            val requestBuilder = original.newBuilder().url(url)
                    .addHeader("X-Parse-Application-Id", appId)

            val request = requestBuilder.build()
            return chain.proceed(request)
        }

        /**
         * A 2xx response counts as success. Any other status becomes a ParseException whose code
         * is the HTTP status and whose message is the HTTP reason. Network failures and exceptions
         * thrown while the call is being set up are also reported through callback, so it is
         * called whatever the outcome.
         */
        internal fun saveViaRest(po: ParseObject, context: Context, callback: SaveCallback) {
            try {
                val parseService = getParseService(context)
                val className = po.className
                val objectId = po.objectId
                parseService.update(className, objectId, po).enqueue(object : Callback<SaveResponse> {
                    override fun onResponse(call: Call<SaveResponse>, response: retrofit2.Response<SaveResponse>) {
                        if (response.isSuccessful) {
                            callback.done(null)
                        } else {
                            callback.done(ParseException(response.code(), response.message()))
                        }
                    }

                    override fun onFailure(call: Call<SaveResponse>, t: Throwable) {
                        callback.done(ParseException(t))
                    }
                })
            } catch (e: Exception) {
                callback.done(ParseException(e))
            }
        }

        /**
         * Adapts a lambda to the SaveCallback interface.
         */
        internal fun getSaveCallback(err: (ParseException?) -> Unit): SaveCallback {
            return object : SaveCallback {
                override fun done(e: ParseException?) {
                    err(e)
                }
            }
        }

        fun <T : ParseObject> queryWithRetry(query: ParseQuery<T>, context: Context, callback: FindCallback<T>) {
            queryWithRetry(query, context, callback, true)
        }

        /**
         * Same retry pattern as saveWithRetry: one retry after 500 ms, for network errors only.
         * When no retry happens, callback gets the objects and error of the attempt that failed.
         */
        internal fun <T : ParseObject> queryWithRetry(query: ParseQuery<T>, context: Context, callback: FindCallback<T>, retry: Boolean) {

            query.findInBackground(object : FindCallback<T> {
                override fun done(objects: List<T>?, e: ParseException?) {
                    if (e != null) {
                        if ((retry) && isNetworkError(e)) {
                            checkRetry(e, context) { success ->
                                if (success) {
                                    queryWithRetry(query, context, callback, false)
                                } else {
                                    callback.done(objects, e)
                                }
                            }
                        } else {
                            callback.done(objects, e)
                        }
                    } else {
                        callback.done(objects, e)
                    }
                }
            })
        }

        /**
         * A JSON PUT to classes/{class}/{id}. It needs both the class name and the objectId, so it
         * can only update objects that already exist on the server.
         */
        interface ParseService {
            @Headers("Content-Type: application/json")
            @PUT("classes/{class}/{id}")
            fun update(@Path("class") cls: String, @Path("id") id: String, @Body parseObject: ParseObject): Call<SaveResponse>
        }

        /**
         * Only updatedAt is mapped, and saveViaRest does not read the response body at all.
         */
        class SaveResponse {
            var updatedAt: String? = null
        }
    }

}

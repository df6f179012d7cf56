/*
 * Signs a user in to a Retrofit web service, fetches access and farm keys, changes passwords,
 * sends referral and terms-acceptance requests, and loads RepData. Credentials and keys are kept
 * in Settings, and a second "cached" copy of username, password and security code records what the
 * stored keys were obtained with. Each public method records the user and code in this object's
 * fields before it enqueues a call, because the request interceptor reads those fields to add a
 * deviceData query parameter. Every call goes through enqueueCall, which turns the response into a
 * WebServiceResult and schedules delayed retries on HTTP or transport failure.
 */
package com.alremex.common.utils.services

import android.app.Activity
import android.content.Context
import android.net.TrafficStats
import bolts.Task
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.alremex.common.GenericCallback
import com.alremex.common.WebServiceException
import com.alremex.common.models.Authentication
import com.alremex.common.models.RepData
import com.alremex.common.utils.DeviceData
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.RedShedBase64
import com.alremex.common.utils.RetrofitHelper
import com.alremex.common.utils.Settings
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.parallel.CustomApplication
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

class LoginService(context: Context) {

    /**
     * Retrofit proxy for the private WebService interface, built once in init with this class's
     * interceptor and type adapter.
     */
    private val webService: WebService
    /**
     * Security code read by the interceptor when it builds DeviceData; it must be non-null
     * whenever username is non-null, because the interceptor uses code!!.
     */
    private var code: String? = null
    /**
     * User for the next outgoing request; while null, the interceptor falls back to the shared
     * DeviceData instance.
     */
    private var username: String? = null

    /**
     * Lambda shapes are used instead wherever a call is chosen by the caller, as in getKey and
     * acceptTerms.
     */
    private interface AuthCall {
        fun makeCall(userName: String, password: String, securityCode: String): Call<WebServiceResponse<Authentication>>
    }

    init {
        // Replaces the companion logger with one built from this constructor's context; every
        // LoginService instance shares that one logger.
        logger = RemoteLogger.getLogger(context)
        // The interceptor runs for each request at send time, so it sees whatever username and
        // code hold then, not when the call was built.
        val interceptor = PropertyInfoService.getInterceptor({ chain ->
            val request = chain.request();
            val url = request.url();
            val deviceDataURLString: String
            // No user set yet: use the shared device data; otherwise build device data for the
            // current code and user.
            if (username == null) {
                deviceDataURLString = DeviceData.instance(context).deviceDataURLString
            } else {
                deviceDataURLString = DeviceData(code!!, username!!, context).deviceDataURLString
            }
            // Appends deviceData to the existing query string, so every endpoint in WebService
            // receives it alongside its own parameters.
            val urlWithDevice = url.newBuilder().addQueryParameter("deviceData", deviceDataURLString).build();
            val requestBuilder = request.newBuilder().url(urlWithDevice);
            // Tags the socket traffic of the calling thread for Android's TrafficStats accounting.
            TrafficStats.setThreadStatsTag(121212);
            val response= chain.proceed(requestBuilder.build());
            response
        })
        // Gson picks the concrete body class from the JSON "responseType" field, e.g. "RepData"
        // deserializes into RepData, which lets one WebServiceResponse wrapper carry any of the
        // three body types.
        val adapterFactory = RuntimeTypeAdapterFactory.of(AbstractWebServiceBody::class.java, "responseType")
                .registerSubtype(Authentication::class.java, "AuthenticationResponse")
                .registerSubtype(RepData::class.java, "RepData")
                .registerSubtype(WebServiceBody::class.java, "WebServiceBody")
        // The base URL comes from Settings, so the endpoint names in WebService are resolved
        // against the configured web service address.
        val retrofit = RetrofitHelper.getRetrofit(RetrofitHelper.RetrofitParams(Settings(context).getWebServiceAddress(context)).setInterceptor(interceptor).setTypeAdapterFactory(adapterFactory), context);
        webService = retrofit.create(WebService::class.java)
    }

    /**
     * Convenience overload that takes the security code saved in Settings; it throws if none is
     * stored.
     */
    fun login(userName: String, password: String, context: Activity, callback: GenericCallback<WebServiceResult<Authentication>>, error: GenericCallback<Throwable>) {
        val securityCode = Settings(context).securityCode
        login(userName, password, securityCode!!, context, callback, error)
    }

    /**
     * Call the AuthenticateUser webservice with the given values from the user.
     */
    fun login(userName: String, password: String, officeCode: String, context: Context, callback: GenericCallback<WebServiceResult<Authentication>>, error: GenericCallback<Throwable>) {
        // Logs the user name and the security code, never the password.
        logger.info("Logging in for user $userName and security code $officeCode")
        // The password is sent URL-encoded and then encoded with RedShedBase64, not in plain form.
        val encoded = encodePassword(password)
        if (encoded == null) {
            callback.done(null)
        }
        // Set before the call is enqueued so the interceptor attaches device data for this user
        // and office code.
        username = userName
        code = officeCode
        // On an OK result, username and password are stored both as current and as cached values,
        // so isCacheCredentialsChanged sees them as unchanged.
        enqueueCall(webService.authenticateUser(userName, encoded, officeCode), 0, context, { result: WebServiceResult<Authentication> ->
            if (result.error == PropertyInfoService.ErrorCode.OK) {
                // Store our values for the next login
                val settings = Settings(context)
                settings.username=userName
                settings.cachedUsername=userName
                settings.password= password
                settings.cachedPassword= password
                // The security code is saved only inside the callback handed to requestRepData, so
                // it lands in Settings once that RepData request reports back; callback.done below
                // does not wait for it.
                requestRepData(officeCode, context, KUtils.callback({
                    settings.cachedSecurityCode = officeCode
                    settings.securityCode = officeCode
                }), error)
            }
            callback.done(result)
        }, { e -> error.done(e) })
    }

    /**
     * Requests an access key; on success the key becomes the cached key and the farm key is
     * cleared by storeCredentialsToCache.
     */
    fun getKey(context: Context, callback: GenericCallback<WebServiceResult<Authentication>>, failure: GenericCallback<Throwable>) {
        getKey(context, { userName, password, office -> webService.getKey(userName, password, office) }, { result ->
            if (result.isOK()) {
                val m_accessGuid = result.body!!.key
                storeCredentialsToCache(m_accessGuid, null, context)
            }
            callback.done(result)
        }, { t -> failure.done(t)})
    }

    /**
     * Same flow as getKey but for the farm key, which is stored without touching the cached access
     * key.
     */
    fun getFarmKey(context: Context, success: GenericCallback<WebServiceResult<Authentication>>, failure: GenericCallback<Throwable>) {
        getKey(context, { userName, password, securityCode -> webService.getFarmKey(userName, password, securityCode) }, { serviceResult ->
            if (serviceResult.isOK()) {
                val farmKey = serviceResult.body!!.key
                storeCredentialsToCache(null, farmKey, context)
            }
            success.done(serviceResult)
        }, { t -> failure.done(t) })
    }

    /** Do the actual getting of the keys */
    private fun getKey(context: Context, function: (String, String, String) -> Call<WebServiceResponse<Authentication>>, success: (WebServiceResult<Authentication>) -> Unit, failure: (Throwable) -> Unit) {
        val settings = Settings(context)
        val password = settings.password
        // A missing saved password is reported through failure and no request is made; other
        // missing values fail at the !! below.
        if (password == null) {
            failure.invoke(IllegalStateException("No saved password"))
            return
        }
        val encoded = encodePassword(password)
        val userName = settings.username
        val securityCode = settings.securityCode
        logger.info("Getting key for user $userName and security code $securityCode")
        // Device data is reset before the new user and code are set, so the interceptor does not
        // reuse the previous DeviceData instance.
        DeviceData.reset()

        username = userName
        code = securityCode
        enqueueCall(function.invoke(userName!!, encoded!!, securityCode!!), 0, context, success, failure)
    }

    /**
     * Validates, sends the change, and on success updates both the current and the cached password
     * so existing cached keys stay usable.
     */
    fun changePassword(user: String, oldPassword: String, newPassword: String, context: Activity,
                       success: GenericCallback<WebServiceResult<WebServiceBody>>, failure: GenericCallback<Throwable>) {
        val settings = Settings(context)
        // All three values are checked first and each blank one is logged separately, then a
        // single IllegalArgumentException goes to failure.
        if (StringUtilities.isAnyBlank(*arrayOf<String>(user, newPassword, oldPassword))) {
            if (StringUtilities.isBlank(user)) {
                logger.severe("Attempt to change password without a username")
            }
            if (StringUtilities.isBlank(oldPassword)) {
                logger.severe("Attempt to change password without an old password")
            }
            if (StringUtilities.isBlank(newPassword)) {
                logger.severe("Attempt to change password without a new password")
            }

            failure.done(IllegalArgumentException("One or more parameters missing"))
            return
        }
        val call: Call<WebServiceResponse<WebServiceBody>>
        try {
            username = user
            code = settings.securityCode
            // Each value is URL-encoded here with PropertyInfoService.ENCODING before Retrofit
            // adds it as a query parameter.
            call = webService.changePassword(URLEncoder.encode(user, PropertyInfoService.ENCODING), URLEncoder.encode(oldPassword, PropertyInfoService.ENCODING), URLEncoder.encode(newPassword, PropertyInfoService.ENCODING))
            enqueueCall(call, 0, context, { result ->
                if (result.isOK()) {
                    // Updating cachedPassword together with password keeps
                    // isCacheCredentialsChanged false for the new password.
                    settings.password=newPassword
                    settings.cachedPassword=newPassword
                }
                success.done(result)
            }, { t -> failure.done(t) })
        } catch (e: UnsupportedEncodingException) {
            logger.severe("Encoding ${PropertyInfoService.ENCODING} " + "not supported (should not happen)", e)
            failure.done(e)
        }
    }

    /**
     * Uses the cached key if there is one and the username, password and security code have not
     * changed since it was cached. Otherwise a new key is requested.
     */
    internal fun doCachedLogin(context: Context, callback: GenericCallback<WebServiceResult<Authentication>>,
                              failure: GenericCallback<Throwable>) {
        val settings = Settings(context)
        // Example: if the username changed from "a" to "b" since the key was cached,
        // isCacheCredentialsChanged is true and a fresh key is requested even though cachedKey is
        // set.
        val cachedKey = settings.cachedKey
        if (cachedKey == null || isCacheCredentialsChanged(context)) {
            getKey(context, callback, failure)
        } else {
            // The cached path makes no network call; the result carries only the cached key in an
            // Authentication body.
            val result = WebServiceResult<Authentication>()
            result.body = Authentication(cachedKey)
            callback.done(result)
        }
    }

    /**
     * Returns null when the encoding is unsupported; callers treat null as an encoding failure.
     */
    private fun encodePassword(password: String): String? {
        try {
            val base = RedShedBase64()
            return base.encode(URLEncoder.encode(password, PropertyInfoService.ENCODING))
        } catch (e: UnsupportedEncodingException) {
            logger.severe("Error encoding password", e)

            val result = WebServiceResult<AbstractWebServiceBody>()
            result.error = PropertyInfoService.ErrorCode.EXCEPTION
            result.exception = e
            return null
        }

    }

    /**
     * Enqueues the call and converts the response into a WebServiceResult. A 2xx response with a
     * body always reaches success, even when the service reports an error code in result.error.
     * Non-2xx responses and transport failures go to checkRetry, which retries via
     * WebServiceHelper with retryCount + 1 or gives up.
     */
    internal fun <T : AbstractWebServiceBody> enqueueCall(call: Call<WebServiceResponse<T>>, retryCount: Int, context: Context, success: (WebServiceResult<T>) -> Unit, failure: (Throwable) -> Unit) {
        val result = WebServiceResult<T>()

        call.enqueue(object : Callback<WebServiceResponse<T>> {

            override fun onResponse(call: Call<WebServiceResponse<T>>, response: Response<WebServiceResponse<T>>) {
                if (response.isSuccessful) {
                    // A 2xx reply with no parseable body is treated as a failure, not as an empty
                    // result.
                    if (response.body() == null) {
                        failure.invoke(RuntimeException("Null response body"))
                        return
                    }
                    result.body = response.body()!!.body
                    val body = result.body
                    if (body != null) {
                        // processResponse receives the service's own statusCode and status
                        // together with result, so the outcome reported to success can differ from
                        // the HTTP status.
                        PropertyInfoService.Companion.processResponse(body.statusCode, body.status, result)
                    } else {
                        result.error = PropertyInfoService.ErrorCode.EXCEPTION
                    }
                    // Authentication bodies carry terms-and-conditions text and version; copying
                    // them onto the result lets callers show the agreement without inspecting the
                    // body type.
                    if (result.body is Authentication) {
                        val auth = result.body as Authentication
                        result.agreementHtml = auth.agreementHtml
                        result.agreementVersion = auth.agreementVersion
                    }
                    success(result)
                } else {
                    // The retry reuses the same call, context and callbacks, and the incremented
                    // count is passed on so later attempts wait longer.
                    val runnable = { WebServiceHelper.enqueueCall(WebServiceHelper.WebServiceParams<T>(retryCount + 1, context, call, success, failure))}
                    // HTTP errors are checked with the current retryCount; once retries run out,
                    // failure receives the HTTP code and message.
                    checkRetry(retryCount, KUtils.run(runnable), KUtils.run {
                        failure.invoke(WebServiceException(response.code(), response.message()))
                    })
                }
            }

            override fun onFailure(call: Call<WebServiceResponse<T>>, t: Throwable) {
                // Transport failures pass retryCount + 1 to checkRetry, so for the same attempt
                // they wait one step longer than HTTP errors and run out one attempt sooner.
                val runnable = { WebServiceHelper.enqueueCall(WebServiceHelper.WebServiceParams<T>(retryCount + 1, context, call, success, failure))}
                checkRetry(retryCount + 1, KUtils.run(runnable), KUtils.run {
                    failure.invoke(t)
                })
            }
        })
    }

    /**
     * With RETRY_LIMIT 3 and RETRY_MULT 5, a retryCount of 2 sleeps 5 * 2 * 1000 = 10000 ms on a
     * background thread before onRetry, while a count of 4 runs onExpire at once. A count of 0
     * retries without delay.
     */
    internal fun checkRetry(retryCount: Int, onRetry: Runnable, onExpire: Runnable) {
        if (retryCount > RETRY_LIMIT) {
            onExpire.run()
        } else {
            Task.callInBackground {
                Thread.sleep((RETRY_MULT * retryCount * 1000).toLong())
                onRetry.run()
            }
        }
    }

    /**
     * Routes socket timeouts to afterRetry and hands every other throwable to failure.
     */
    private fun retry(t: Throwable, afterRetry: Runnable, failure: GenericCallback<Throwable>) {
        if (t is SocketTimeoutException) {
            afterRetry.run()
        } else {
            failure.done(t)
        }
    }

    /*
     * Called after a key has been obtained successfully. It caches the information that was used to
     * get it, so that the cached key can be reused if and only if that information has not changed
     * since.
     */
    private fun storeCredentialsToCache(m_accessGuid: String?, farmKey: String?, context: Context) {
        // Snapshots the current username, password and security code as the cached values that the
        // new key was obtained with.
        val settings = Settings(context)
        val userName = settings.username
        val password = settings.password
        val securityCode = settings.securityCode
        settings.cachedUsername=userName
        settings.cachedPassword=password
        settings.cachedSecurityCode =securityCode
        // A new access key replaces the cached key and also clears the farm key.
        if (m_accessGuid != null) {
            settings.cachedKey=m_accessGuid
            settings.clearFarmKey()
        }
        if (farmKey != null) {
            // Only cache the Farm Key if we +do+ have one.
            settings.farmKey=farmKey;
        }
    }

    /**
     * This returns true if and only if the username, password, or security code has changed since the
     * last successful login. If it has not changed, it is valid to use cached keys to authenticate,
     * rather than doing a password login.
     */
    private fun isCacheCredentialsChanged(activity: Context): Boolean {
        val settings = Settings(activity)
        val cachedUsername = settings.cachedUsername
        val cachedPassword = settings.cachedPassword
        val cachedSecurityCode = settings.cachedSecurityCode

        val userName = settings.username
        val password = settings.password
        val securityCode = settings.securityCode


        return (cachedUsername == null || cachedUsername != userName || cachedPassword == null
                || cachedPassword != password || cachedSecurityCode == null
                || cachedSecurityCode != securityCode)

    }

    /*************** RepData request block  */
    fun requestRepData(context: Context, callback: GenericCallback<RepDataResult>, failure: GenericCallback<Throwable>) {
        val securityCode = Settings(context).securityCode
        requestRepData(securityCode!!, context, callback, failure)
    }

    /* A RepData request used at startup */
    fun requestRepDataForStartup(code: String, activity: androidx.fragment.app.FragmentActivity, callback: GenericCallback<RepData>, error: GenericCallback<Throwable>) {
        requestRepData(code, activity, KUtils.callback({ result ->
            val response = result.response
            if (response == null) {
                error.done(IllegalStateException())
                return@callback
            }

            callback.done(response)
        }), error)
    }

    /**
     * Sets username and code before building the call so the interceptor sends device data for
     * this user and code.
     */
    fun requestRepData(securityCode: String, context: Context, success: GenericCallback<RepDataResult>,failure:  GenericCallback<Throwable>) {
        val settings = Settings(context)
        username = settings.username
        code = securityCode
        val call = webService.requestRepData(securityCode)
        requestRepData(context, call, securityCode, settings, success, failure)
    }

    /**
     * Common code for requesting repData.
     */
    private fun requestRepData(context: Context, call: Call<WebServiceResponse<RepData>>, securityCode: String, settings: Settings, success: GenericCallback<RepDataResult>, failure: GenericCallback<Throwable>) {
        enqueueCall(call, 0, context, { result ->
            val repData = RepDataResult()
            repData.response = result.body
            if (repData.response == null) {
                repData.error = PropertyInfoService.ErrorCode.EXCEPTION
            } else if (!repData.response!!.isSuccessful()) {
                repData.error = PropertyInfoService.ErrorCode.LOGIN_WS
            } else {
                settings.saveSettings(securityCode, repData.response!!, context)
            }
            success.done(repData)
        }, { t -> failure.done(t) })
    }

    /**
     * Sends the referral code the user has entered to the web service.
     * @param code The code that the user has entered.
     * @param password Must not be blank.
     */
    fun updateReferral(context: Context, code: String, password: String, success: GenericCallback<WebServiceResult<Authentication>>, failure: GenericCallback<Throwable>) {
        // Blank input throws synchronously to the caller instead of going through failure.
        if (StringUtilities.isBlank(password)) {
            throw IllegalArgumentException()
        }
        // The other contact details are passed as null, and Retrofit omits null @Query values from
        // the request.
        updateReferral(context, code, password, null, null, null, null, success, failure)
    }

    /**
     * Like [updateReferral], with additional contact details. A null password (the settings
     * screen's update of contact details) is left out of the request.
     */
    fun updateReferral(context: Context, code: String, password: String?, phone: String?, firstName: String?, lastName: String?, company: String?, success: GenericCallback<WebServiceResult<Authentication>>, failure: GenericCallback<Throwable>) {
        // Unlike the other requests, username and code are not set here, so the interceptor uses
        // whatever the last call left in them.
        if (StringUtilities.isBlank(code)) {
            throw IllegalArgumentException()
        }
        val call = webService.updateReferralCode(code, password, phone, firstName, lastName, company)
        enqueueCall(call, 0, context, { r -> success.done(r) }, { t -> failure.done(t) })

    }

    /**
     * On an OK result the returned key is cached as the access key, which also clears the farm
     * key.
     */
    fun acceptTermsProperty(version: String, context: Activity, success: (WebServiceResult<Authentication>) -> Unit, failure: (Throwable) -> Unit) {
        acceptTerms(context, { result ->
            if (result.isOK()) {
                storeCredentialsToCache(result.body!!.key, null, context)
            }
            success(result)
        }, failure) { user: String, password: String, securityCode: String -> webService.acceptTermsProperty(version, user, password, securityCode) }
    }

    /**
     * On an OK result the returned key is stored as the farm key only; the cached access key is
     * left as it was.
     */
    fun acceptTermsFarm(version: String, context: Activity, success: GenericCallback<WebServiceResult<Authentication>>, failure: GenericCallback<Throwable>) {
        acceptTerms(context, { r ->
            if (r.isOK()) {
                val m_farmKey = r.body!!.key
                storeCredentialsToCache(null, m_farmKey, context)
            }
            success.done(r)
        }, { t -> failure.done(t) }
        ) { user, password, securityCode -> webService.acceptTermsFarm(version, user, password, securityCode) }
    }

    /**
     * Builds the request from saved credentials using the caller's lambda, which chooses the
     * property or farm endpoint and binds the terms version.
     */
    private fun acceptTerms(context: Activity, success: (WebServiceResult<Authentication>) -> Unit, failure: (Throwable) -> Unit, call: (String, String, String) -> Call<WebServiceResponse<Authentication>>) {
        val settings = Settings(context)
        val username = settings.username
        val password = settings.password
        val securityCode = settings.securityCode

        // This empty result is what success receives when the password cannot be encoded.
        val returnValue = WebServiceResult<Authentication>()

        val roEncoded = encodePassword(password)
        if (roEncoded == null) {
            success(returnValue)
        }
        // Assigns the field rather than the local of the same name, so the interceptor sees this
        // user.
        this.username = username
        code = securityCode
        enqueueCall(call(username!!, roEncoded!!, securityCode!!), 0, context, { r -> success(r) }, failure)
    }

    /**
     * Relative GET endpoints resolved against the configured web service address; every request
     * also gets deviceData from the interceptor.
     */
    private interface WebService {
        @GET("AuthenticateUser")
        fun authenticateUser(@Query("userName") userName: String, @Query("password") password: String?, @Query("office") securityCode: String): Call<WebServiceResponse<Authentication>>

        @GET("GetKeyWithTACCheck")
        fun getKey(@Query("userName") userName: String, @Query("password") password: String, @Query("office") office: String): Call<WebServiceResponse<Authentication>>

        @GET("GetFarmKeyWithTACCheck")
        fun getFarmKey(@Query("userName") userName: String, @Query("password") password: String, @Query("office") securityCode: String): Call<WebServiceResponse<Authentication>>

        @GET("RequestRepData")
        fun requestRepData(@Query("repCode") securityCode: String): Call<WebServiceResponse<RepData>>

        @GET("UserAcceptedTACPropertyData")
        fun acceptTermsProperty(@Query("tcid") tcid: String, @Query("userName") userName: String, @Query("password") password: String, @Query("office") securityCode: String): Call<WebServiceResponse<Authentication>>

        @GET("UserAcceptedTACFarmData")
        fun acceptTermsFarm(@Query("tcid") tcid: String, @Query("userName") userName: String, @Query("password") password: String, @Query("office") securityCode: String): Call<WebServiceResponse<Authentication>>

        @GET("UpdateReferral")
        fun updateReferralCode(@Query("referralCode") code: String, @Query("password") password: String?, @Query("phone") phone: String?, @Query("firstName") firstName: String?, @Query("lastName") lastName: String?, @Query("company") company: String?): Call<WebServiceResponse<Authentication>>

        @GET("ChangePassword")
        fun changePassword(@Query("user") user: String, @Query("oldPassword") oldPassword: String, @Query("newPassword") newPassword: String): Call<WebServiceResponse<WebServiceBody>>
    }

    /**
     * Result of a RepData request; error stays OK unless requestRepData sets EXCEPTION or
     * LOGIN_WS.
     */
    class RepDataResult {
        var exception: Exception? = null
        var response: RepData? = null
        var error = PropertyInfoService.ErrorCode.OK
    }

    companion object {

        /**
         * Retries stop once the retry count passed to checkRetry exceeds this value.
         */
        private var RETRY_LIMIT = 3
        /**
         * Seconds of delay per retry step; checkRetry multiplies it by the retry count.
         */
        internal var RETRY_MULT = 5
        /**
         * Shared by all instances; the companion init sets it from the application, and each
         * constructor sets it again.
         */
        private var logger: RemoteLogger

        init {
            logger = RemoteLogger.getLogger(CustomApplication.getInstance())
        }
    }
}

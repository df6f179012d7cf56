/*
 * Looks up property records and farm reports through two Retrofit services, one sending the cached
 * profile key and one the provider's farm key, and maps the server's status strings onto ErrorCode
 * values. Every request goes through enqueueCallWithKey or enqueueCall: the first fetches a
 * missing key through LoginService when the provider needs one, and the second runs the call,
 * retries network or HTTP failures with a growing delay, and sends a call again once after
 * refreshing an expired key. handleResponse and processResponse in the companion turn status
 * strings into errors. getInstance picks the concrete subclass from the saved data provider and
 * fetches rep data first when no provider is known.
 */
package com.alremex.common.utils.services

import android.app.Activity
import android.content.Context
import android.location.Address
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import bolts.Task
import com.google.gson.JsonObject
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.WebServiceException
import com.alremex.common.activities.MainActivity
import com.alremex.common.models.Authentication
import com.alremex.common.models.FarmCount
import com.alremex.common.models.FarmReport
import com.alremex.common.models.PdfResponse
import com.alremex.common.models.Property
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DeviceData
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.FarmReportHelper
import com.alremex.common.utils.FileHelper
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.RepConstants
import com.alremex.common.utils.RetrofitHelper
import com.alremex.common.utils.Settings
import com.alremex.common.utils.StringUtilities
import com.alremex.common.utils.logging.RemoteLogger
import com.alremex.parallel.CustomApplication
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

// todo: a lot of classes are made public here, we should work on cleaning this up
// todo: this service handles auth, we should move auth to its own service


abstract class PropertyInfoService(context: Context) {
  // this is where code generally should not exist. Try to push code implementation to derived classes,
  // and define interfaces to the data involved so the derived classes can implement as they like
  private val ownerQuery: OwnerQuery = OwnerQuery()
  /**
   * Shared by findByZip and findByCityState; the EAddressType passed in decides which query
   * parameter it sends.
   */
  private val addressQuery: AddressQuery = AddressQuery()
  private val apnQuery: ApnQuery = ApnQuery()
  /**
   * Bound to the Retrofit built with the profile interceptor, so its requests carry
   * settings.cachedKey.
   */
  private val webService: WebService

  /**
   * Bound to farmRetrofit, whose interceptor sends the key from getFarmKeyFromStorage instead of
   * the cached profile key.
   */
  internal val farmService: FarmOperations
  internal val farmRetrofit: Retrofit

  /**
   * Only ZIP and CITYSTATE change a request here: getAddressQueryParameter sends the postal code
   * for ZIP and "city, state" for any other value, null included.
   */
  enum class EAddressType {
    ZIP,
    CITYSTATE,
    OWNER,
    APN
  }

  /**
   * Set on WebServiceResult.error by processResponse, through errorMap, and by the login paths; OK
   * is what handleResponse waits for before sending a call again after a key refresh.
   */
  enum class ErrorCode {
    OK,
    TLS,
    INVALID_USERNAME,
    INVALID_PASSWORD,
    EXPIRED_PASSWORD,
    INVALID_SECURITY_CODE,
    INVALID_INPUT,
    INVALID_KEY,
    EXPIRED_KEY,
    TERMS,
    ACCOUNT,
    FILE_NOT_FOUND,
    LOGIN_WS,
    EXCEPTION,
    ILLEGAL_CHAR,
    NETWORK,
    WEB_SERVICE
  }

  init {
    val settings = Settings(context)

    // The flag picks the key source when each request is sent: true reads the cached profile key,
    // false asks the subclass for the farm key.
    val interceptProfileRequests = getInterceptor { chain -> interceptRequest(chain, context, true) }
    val interceptFarmRequests = getInterceptor { chain -> interceptRequest(chain, context, false) }

    // Gson reads the "responseType" field of each body to choose the subtype, so a body labelled
    // "Property" becomes a Property; labels not registered here cannot be mapped to a subtype by
    // this factory.
    val typeFactory = RuntimeTypeAdapterFactory.of(AbstractWebServiceBody::class.java, "responseType")
        .registerSubtype(Authentication::class.java, "AuthenticationResponse")
        .registerSubtype(Property::class.java, "Property")
        .registerSubtype(FarmCount::class.java, "FarmCount")

    val retrofitParams = RetrofitHelper.RetrofitParams(settings.getWebServiceAddress(context))
    // One params object serves both Retrofit instances; only the interceptor differs, and it is
    // swapped after the first getRetrofit call.
    retrofitParams.setInterceptor(interceptProfileRequests)
        .setTypeAdapterFactory(typeFactory)
        .setTimeout(60, TimeUnit.SECONDS)

    // Created before the swap below, so this service is built while the profile interceptor is
    // set.
    webService = RetrofitHelper.getRetrofit(retrofitParams, context).create(WebService::class.java)
    retrofitParams.setInterceptor(interceptFarmRequests)

    farmRetrofit = RetrofitHelper.getRetrofit(retrofitParams, context)
    farmService = farmRetrofit.create(FarmOperations::class.java)
  }

  /**
   * Runs for every outgoing request: deviceData is always added, and the "key" header only when
   * the chosen key is non-blank, so a missing key sends the request without one.
   */
  private fun interceptRequest(chain: Interceptor.Chain, context: Context, interceptProfileRequests: Boolean): Response {
    val settings = Settings(context)
    val headers = HashMap<String, String>()
    val key: String?
    if (interceptProfileRequests) {
      key = settings.cachedKey
    } else {
      key = getFarmKeyFromStorage(context)
    }
    headers["deviceData"] = DeviceData.instance(context).deviceDataURLString
    if (StringUtilities.isNotBlank(key)) {
      headers["key"] = key!!
    }
    return RetrofitHelper.interceptRequest(chain, headers)
  }

  // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
  // Implementation
  // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

  fun findByZip(currentAddress: Address,
                activity: FragmentActivity,
                callback: GenericCallback<WebServiceResult<Property>>,
                failure: GenericCallback<Throwable>) {
    // Sends the street line plus the postal code, because the type is ZIP.
    executePropertyQuery(currentAddress, EAddressType.ZIP, addressQuery, activity, callback, failure)
  }

  fun findByCityState(currentAddress: Address,
                      context: FragmentActivity,
                      activity: GenericCallback<WebServiceResult<Property>>,
                      failure: GenericCallback<Throwable>) {
    // Sends the street line plus "locality, adminArea"; the second and third parameters go on to
    // executePropertyQuery as the activity and the success callback.
    executePropertyQuery(currentAddress, EAddressType.CITYSTATE, addressQuery, context, activity, failure)
  }

  fun findByOwner(address: Address,
                  activity: FragmentActivity,
                  callback: GenericCallback<WebServiceResult<Property>>,
                  failure: GenericCallback<Throwable>) {
    // set firstName and lastName in extras
    executePropertyQuery(address, null, ownerQuery, activity, callback, failure)
  }

  fun findByApn(address: Address,
                activity: FragmentActivity,
                callback: GenericCallback<WebServiceResult<Property>>,
                failure: GenericCallback<Throwable>) {
    // set apn in extras
    executePropertyQuery(address, null, apnQuery, activity, callback, failure)
  }

  /**
   * Before a Black Knight query, a cached login is done first. If it fails, the outcome goes to
   * callback rather than failure, as a result whose error is EXPIRED_PASSWORD, TERMS (carrying the
   * agreement text and version) or LOGIN_WS, and whose Property carries the login status. The
   * caller must check result.error before reading the body.
   */
  private fun executePropertyQuery(currentAddress: Address,
                                   addressType: EAddressType?,
                                   query: PropertyQuery,
                                   activity: FragmentActivity,
                                   callback: GenericCallback<WebServiceResult<Property>>,
                                   failure: GenericCallback<Throwable>) {
    val settings = Settings(activity)
    // Read before any login and asserted non-null when the query runs, so a missing security code
    // throws at that point.
    val accessCode = settings.securityCode

    if (settings.isBlackKnight(activity)) {
      LoginService(activity).doCachedLogin(activity, KUtils.callback<WebServiceResult<Authentication>> { authResponse ->
        if (authResponse.body != null && authResponse.body!!.isSuccessful) {
          query.execute(currentAddress, addressType, accessCode!!, activity, callback, failure)
        } else {
          // We'll tell the calling activity with a special result, and they handle it.
          val result = WebServiceResult<Property>()
          result.errorMessage = authResponse.errorMessage
          val body = Property().also {
            authResponse.body?.let { auth ->
              it.status = auth.status
              it.statusCode = auth.statusCode
            }
          }
          result.body = body
          // The expired-password check comes before the TERMS check, so a response that matches
          // both is reported as EXPIRED_PASSWORD.
          if (isPasswordExpired(authResponse)) {
            result.error = PropertyInfoService.ErrorCode.EXPIRED_PASSWORD
          } else if (authResponse.error == PropertyInfoService.ErrorCode.TERMS) {
            result.error = PropertyInfoService.ErrorCode.TERMS
            result.agreementHtml = authResponse.agreementHtml
            result.agreementVersion = authResponse.agreementVersion
          } else {
            result.error = PropertyInfoService.ErrorCode.LOGIN_WS
          }
          callback.done(result)
        }
      }, failure)
    } else {
      query.execute(currentAddress, addressType, accessCode!!, activity, callback, failure)
    }
  }

  fun sendDocument(docNum: String,
                   email: String,
                   subject: String,
                   body: String,
                   parameters: JsonObject,
                   activity: FragmentActivity,
                   success: GenericCallback<WebServiceResult<WebServiceBody>>,
                   failure: GenericCallback<Throwable>) {

    // The parameters object is sent as its JSON text in a single query value, and the call goes
    // out with the profile key.
    val call = webService.sendDocumentImage(docNum, parameters.toString(), email, subject, body)
    enqueueCallWithKey(call, activity, true, true, success, failure)
  }

  fun getPlatMapDT(address: Address,
                   addressType: EAddressType,
                   activity: FragmentActivity,
                   success: GenericCallback<WebServiceResult<Property>>,
                   failure: GenericCallback<Throwable>) {

    val result = WebServiceResult<Property>()
    AppUtils.getInstance(activity).localStorage

    val settings = Settings(activity)
    val agentEmail = settings.agentEmail
    val address1 = address.getAddressLine(0)
    val addressQuery = getAddressQueryParameter(address, addressType)
    // agentEmail is asserted non-null, so the map request throws before sending if no agent email
    // is saved.
    val call = webService.getDTPlatMap(address1, addressQuery, agentEmail!!)
    enqueueCallWithKey(call, activity, true, true, success, failure)
  }

  abstract fun getFarmCount(
      filter: JsonObject,
      params: Bundle,
      activity: FragmentActivity,
      success: GenericCallback<WebServiceResult<FarmCount>>,
      failure: GenericCallback<Throwable>
  )

  /**
   * Default farm report: shape JSON comes from the Bundle through FarmReport.getShapeJson, and the
   * call is keyed with the farm key (isProfileRequest false).
   */
  open fun getFarmReport(
      filter: JsonObject,
      params: Bundle,
      activity: FragmentActivity,
      success: GenericCallback<WebServiceResult<WebServiceFarmReport>>,
      failure: GenericCallback<Throwable>
  ) {
    val shapeJson = FarmReport.getShapeJson(params)
    val call = farmService.getFarmReport(filter, shapeJson)
    enqueueCallWithKey(call, activity, true, false, success, failure)
  }

  /**
   * Needs an activity that is a MainActivity, because of the cast below. With an empty property
   * list it returns without calling success or failure. For a report that isHelper marks as old,
   * it shows a dialog and passes null to success. Otherwise it fetches labels by cloud id,
   * skipping the key check in enqueueCallWithKey.
   */
  fun getFarmLabelPdf(
      report: FarmReport,
      activity: FragmentActivity,
      success: GenericCallback<WebServiceResult<PdfResponse>>,
      failure: GenericCallback<Throwable>
  ) {
    if (report.properties.size > 0) {
      FarmReportHelper.getInstance(report, activity as MainActivity, KUtils.callback<FarmReportHelper?> { farmReportHelper ->
        if (farmReportHelper!!.isOldReport(activity)) {
          DialogUtils.getInstance(activity).showDialog("Labels are not available for this report, please create a new farm report", context = activity)
          success.done(null)
        } else {
          // farm = true makes any key refresh use getFarmKey.
          enqueueCall(farmService.getFarmLabels(report.getCloudId()), 0, true, activity, success, failure, true)
        }
      }, KUtils.callback<Throwable?> { failure.done(it!!) })
    }
  }

  fun sendWalkingFarmPdf(
      reportId: String,
      email: String,
      propertiesPerPage: Int,
      activity: FragmentActivity,
      success: GenericCallback<WebServiceResult<PdfResponse>>,
      failure: GenericCallback<Throwable>
  ) {
    // Sent straight to enqueueCall with farm = true, so no key is fetched beforehand; only an
    // expired-key reply triggers a farm key refresh.
    val call = farmService.sendWalkingFarmPdf(reportId, email, propertiesPerPage)
    enqueueCall(call, 0, true, activity, success, failure, true)
  }

  fun getProfilePdf(
      property: Property,
      activity: FragmentActivity,
      showComps: Boolean,
      showNeighbors: Boolean,
      showHistory: Boolean,
      success: GenericCallback<WebServiceResult<PdfResponse>>,
      failure: GenericCallback<Throwable>
  ) {
    // The constructor takes showHistory before showNeighbors, and the arguments here follow that
    // order.
    val request = ProfilePdfRequest(property, activity, showComps, showHistory, showNeighbors)
    val call = webService.getProfilePdf(request)
    enqueueCall(call, 0, true, activity, success, failure)
  }

  /**
   * Supplies the farm key for both the farm interceptor and enqueueCallWithKey; returning null
   * under Black Knight makes every farm request fetch a key first.
   */
  protected abstract fun getFarmKeyFromStorage(context: Context): String?

  private fun getAddressQueryParameter(currentAddress: Address, addressType: EAddressType?): String {
    if (addressType === EAddressType.ZIP) {
      // A ZIP query sends only the postal code, for example "90210".
      return currentAddress.postalCode
    }
    // City State must be separated by a comma
    return currentAddress.locality + ", " + currentAddress.adminArea
  }

  /**
   * Under Black Knight with no stored key, it fetches the profile or farm key and then calls
   * itself again, so the key is read again. It calls failure with "Login failure" when the key
   * result is not OK. With a key present, or for other providers, it hands off to enqueueCall with
   * a retry count of 0 and farm set to the inverse of isProfileRequest.
   */
  internal fun <T : AbstractWebServiceBody> enqueueCallWithKey(
      call: Call<WebServiceResponse<T>>,
      activity: FragmentActivity,
      processResult: Boolean,
      isProfileRequest: Boolean,
      callback: GenericCallback<WebServiceResult<T>>,
      failure: GenericCallback<Throwable>
  ) {
    val settings = Settings(activity)
    val key = if (isProfileRequest) {
      settings.cachedKey
    } else {
      getFarmKeyFromStorage(activity)
    }

    if (settings.isBlackKnight(activity) && key == null) {
      val callbackWithKey = KUtils.callback<WebServiceResult<Authentication>> { keyResult ->
        if (keyResult.isOK) {
          this@PropertyInfoService.enqueueCallWithKey<T>(call, activity, false, isProfileRequest, callback, failure)
        } else {
          failure.done(Exception("Login failure"))
        }
      }

      if (isProfileRequest) {
        LoginService(activity).getKey(activity, callbackWithKey, failure)
      } else {
        LoginService(activity).getFarmKey(activity, callbackWithKey, failure)
      }
    } else {
      this.enqueueCall(call, 0, true, activity, callback, failure, !isProfileRequest)
    }
  }

  /**
   * Entry point for every call. A 2xx reply goes through handleResponse, which may ask for one
   * more send after a key refresh. A non-2xx reply or a transport failure goes through checkRetry.
   * processResult is the retry flag given to handleResponse, so the send after a refresh passes
   * false and cannot refresh the key again.
   */
  fun <T : AbstractWebServiceBody> enqueueCall(
      call: Call<WebServiceResponse<T>>,
      failureRetryCount: Int,
      processResult: Boolean,
      activity: FragmentActivity,
      success: GenericCallback<WebServiceResult<T>>,
      failure: GenericCallback<Throwable>,
      farm: Boolean = false
  ) {
    call.enqueue(object : Callback<WebServiceResponse<T>> {
      override fun onResponse(call: Call<WebServiceResponse<T>>, response: retrofit2.Response<WebServiceResponse<T>>) {
        if (response.isSuccessful) {
          val result = WebServiceResult<T>()

          // A 2xx reply without a response body or inner body goes to failure.
          val body = response.body()?.body
          // A 2xx reply with no outer or inner body ends here with the HTTP code, without checking
          // status strings.
          if (body == null) {
            failure.done(WebServiceException(response.code(), "No response body"))
            return
          }
          handleResponse(
              body.statusCode,
              body.status,
              result,
              farm,
              activity,
              processResult,
              KUtils.callback<Boolean> { needsNewKey ->
                if (needsNewKey) {
                  // A Retrofit Call can be executed only once, so a clone is sent; the retry count
                  // is kept and processResult becomes false.
                  enqueueCall(call.clone(), failureRetryCount, false, activity, success, failure, farm)
                } else {
                  // The body is attached even when processResponse set an error, so success can
                  // receive a result with a non-OK error.
                  result.body = response.body()!!.body
                  success.done(result)
                }
              },
              failure)

        } else {
          // Only non-2xx replies are retried here; the count grows by one each time until
          // checkRetry gives up and reports the HTTP code and message.
          checkRetry(failureRetryCount,
              KUtils.run { enqueueCall(call.clone(), failureRetryCount + 1, processResult, activity, success, failure, farm) },
              KUtils.run { failure.done(WebServiceException(response.code(), response.message())) })
        }
      }

      override fun onFailure(call: Call<WebServiceResponse<T>>, t: Throwable) {
        checkRetry(failureRetryCount,
            KUtils.run { enqueueCall(call.clone(), failureRetryCount + 1, processResult, activity, success, failure, farm) },
            KUtils.run { failure.done(t) })
      }
    })
  }

  /**
   * The delay is RETRY_MULT × retryCount seconds, and the limit is passed only when retryCount is
   * above RETRY_LIMIT. With 5 and 3, a failing call waits 0, 5, 10 and 15 seconds before resends 1
   * to 4, and the fifth failure (count 4) calls onExpire. That makes five attempts in all.
   */
  fun checkRetry(retryCount: Int, onRetry: Runnable, onExpire: Runnable) {
    if (retryCount > RETRY_LIMIT) {
      onExpire.run()
    } else {
      // The wait and the resend run on a bolts background thread so the caller's thread is not
      // blocked by the sleep.
      Task.callInBackground<Void> {
        Thread.sleep((RETRY_MULT * retryCount * 1000).toLong())
        onRetry.run()
        null
      }
    }
  }

  /**
   * Profile endpoints, resolved against the web service address from Settings and sent through the
   * profile interceptor.
   */
  interface WebService {
    @POST("GetProfilePdf")
    fun getProfilePdf(@Body propPdfRequest: ProfilePdfRequest): Call<WebServiceResponse<PdfResponse>>

    @GET("FindByAddress")
    fun findByAddress(@Query("address") address: String,
                      @Query("zip") zip: String,
                      @Query("lat") lat: String,
                      @Query("lon") lon: String): Call<WebServiceResponse<Property>>

    @GET("FindByOwner")
    fun findByOwner(@Query("firstName") firstName: String?,
                    @Query("lastName") lastName: String?,
                    @Query("county") county: String,
                    @Query("state") state: String,
                    @Query("zip") zip: String): Call<WebServiceResponse<Property>>

    @GET("FindByAPN")
    fun findByApn(@Query("apn") apn: String?,
                  @Query("county") county: String,
                  @Query("state") state: String): Call<WebServiceResponse<Property>>

    @GET("GetMapDT")
    fun getDTPlatMap(@Query("address") address: String,
                     @Query("zip") zip: String,
                     @Query("deliveryEmail") email: String): Call<WebServiceResponse<Property>>

    @GET("SendDocumentImage")
    fun sendDocumentImage(@Query("docNum") documentNumber: String,
                          @Query("parameters") params: String,
                          @Query("email") email: String,
                          @Query("subject") subject: String,
                          @Query("body") body: String): Call<WebServiceResponse<WebServiceBody>>
  }

  /**
   * Farm endpoints on farmRetrofit; the JsonObject filter and shape are passed as query
   * parameters.
   */
  interface FarmOperations {
    @GET("GetFarmCount")
    fun getFarmCount(@Query("filterJson") filter: JsonObject,
                     @Query("shapeJson") shape: JsonObject): Call<WebServiceResponse<FarmCount>>

    @GET("GetFarmReportv2")
    fun getFarmReport(@Query("filterJson") filter: JsonObject,
                      @Query("shapeJson") shape: JsonObject): Call<WebServiceResponse<WebServiceFarmReport>>

    @GET("GetFarmLabelsPdfCloud")
    fun getFarmLabels(@Query("farmReportId") reportId: String): Call<WebServiceResponse<PdfResponse>>

    @GET("SendWalkingFarmPdfCloud")
    fun sendWalkingFarmPdf(@Query("reportId") reportId: String,
                           @Query("email") email: String,
                           @Query("propertiesPerPage") propertiesPerPage: Int): Call<WebServiceResponse<PdfResponse>>
  }

  /**
   * Each query builds its own Call in prepareCall, and execute always sends it with the profile
   * key and result processing on.
   */
  private abstract inner class PropertyQuery {
    internal fun execute(address: Address,
                         addressType: EAddressType?,
                         accessCode: String,
                         activity: FragmentActivity,
                         callback: GenericCallback<WebServiceResult<Property>>,
                         error: GenericCallback<Throwable>) {
      val call = prepareCall(address, addressType)
      enqueueCallWithKey(call, activity, true, true, callback, error)
    }

    internal abstract fun prepareCall(address: Address,
                                      addressType: EAddressType?): Call<WebServiceResponse<Property>>
  }


  /**
   * Serialized as the POST body of GetProfilePdf; the device data string is captured once, when
   * the request is built.
   */
  inner class ProfilePdfRequest
  (
      internal val propertyData: Property,
      context: Context,
      internal val showComps: Boolean,
      internal val showHistory: Boolean,
      internal val showNeighbors: Boolean
  ) {
    internal val deviceData: String = DeviceData.instance(context).deviceDataURLString
  }

  private inner class AddressQuery : PropertyQuery() {
    public override fun prepareCall(address: Address, addressType: EAddressType?): Call<WebServiceResponse<Property>> {
      val address1 = address.getAddressLine(0)
      // A missing latitude or longitude is sent as "0.0".
      val lat = if (address.hasLatitude()) address.latitude else 0.0
      val lon = if (address.hasLongitude()) address.longitude else 0.0
      val addressQueryService = getAddressQueryParameter(address, addressType)
      return webService.findByAddress(address1, addressQueryService, lat.toString(), lon.toString())
    }
  }

  private inner class OwnerQuery : PropertyQuery() {
    public override fun prepareCall(address: Address, addressType: EAddressType?): Call<WebServiceResponse<Property>> {
      // Reads the names put in the Address extras by the caller of findByOwner.
      val extras = address.extras
      val firstName = extras.getString("firstName")
      val lastName = extras.getString("lastName")
      val county = address.subAdminArea
      val state = address.adminArea
      val zipCode = address.postalCode
      return webService.findByOwner(firstName, lastName, county, state, zipCode)
    }
  }

  private inner class ApnQuery : PropertyQuery() {
    /**
     * Uses the apn extra plus county (subAdminArea) and state (adminArea); the address type is
     * ignored.
     */
    public override fun prepareCall(address: Address, addressType: EAddressType?): Call<WebServiceResponse<Property>> {
      val extras = address.extras
      val apn = extras.getString("apn")
      val county = address.subAdminArea
      val state = address.adminArea
      return webService.findByApn(apn, county, state)
    }
  }

  companion object {

    val TEST_WS_ADDR_KEY = "testWSAddr"
    val ENCODING = "UTF-8"

    /**
     * Lookup from status text to ErrorCode. A HashMap has no defined iteration order, so when a
     * status contains several keys, the order of the map decides which one wins.
     */
    private val errorMap = HashMap<String, ErrorCode>()
    /**
     * Seconds of delay per retry count in checkRetry.
     */
    internal var RETRY_MULT = 5
    /**
     * checkRetry gives up once the retry count passes this value, so up to this many plus one
     * resends follow the first attempt.
     */
    private var RETRY_LIMIT = 3

    /**
     * Kept across calls: getInstance returns whatever is stored here when no provider check
     * matches, including an instance set earlier.
     */
    private var m_instance: PropertyInfoService? = null
    private var fileHelper: FileHelper? = null
    /**
     * Used both as an errorMap key and as the exact statusCode that isPasswordExpired looks for.
     */
    private val PASSWORD_EXPIRED_STATUS_CODE = "EXPIRED"

    /**
     * Filled by getInstance, and lazily by handleResponse and processResponse, which may run
     * before getInstance.
     */
    internal var logger: RemoteLogger? = null

    init {

      // Two-letter keys such as "IK" match as substrings in processResponse, so any status
      // containing them maps to these codes.
      errorMap.put("IK", ErrorCode.INVALID_KEY)
      errorMap.put("Invalid Access Key", ErrorCode.INVALID_KEY)
      errorMap.put("IR", ErrorCode.ACCOUNT)
      errorMap.put("CR", ErrorCode.ACCOUNT)
      errorMap.put("TERMS", ErrorCode.TERMS)
      errorMap.put("File Not Found", ErrorCode.FILE_NOT_FOUND)
      errorMap.put("code17", ErrorCode.LOGIN_WS)
      errorMap.put("code18a", ErrorCode.LOGIN_WS)
      errorMap.put(PASSWORD_EXPIRED_STATUS_CODE, ErrorCode.EXPIRED_PASSWORD)
    }

    internal fun getInterceptor(func: (chain: Interceptor.Chain) -> Response): Interceptor {
      return Interceptor { chain -> func(chain) }
    }


    /**
     * Wraps a Kotlin lambda as a GenericCallback for getInstance.
     */
    fun getInstanceHO(context: Context, callback: (PropertyInfoService) -> Unit) {
      getInstance(context, object : GenericCallback<PropertyInfoService> {
        override fun done(result: PropertyInfoService) {
          callback(result)
        }
      })
    }

    /**
     * Black Knight and GPS both use BlackKnightInfoService. When no provider matches, it needs a
     * saved security code or it throws. It then requests rep data, showing progress when given an
     * activity, and calls itself again once a provider is saved. A blank provider or a failed
     * request reports a system error, and the callback is not called.
     */
    fun getInstance(context: Context, callback: GenericCallback<PropertyInfoService>) {
      logger = RemoteLogger.Instance.getLogger(context)
      val settings = Settings(context)

      if (settings.isBlackKnight(context) || settings.isGPS(context)) {
        m_instance = BlackKnightInfoService.getInstance(context)
      } else if (settings.isCoreLogic(context)) {
        m_instance = CoreLogicInfoService.getInstance(context)
      } else if (settings.isDataTrace(context)) {
        m_instance = DataTraceInfoService.getInstance(context)
      }
      if (m_instance == null) {
        if (StringUtilities.isBlank(settings.securityCode)) {
          // we totally don't have rep credentials at this point
          throw IllegalStateException("Unable to determine data provider. Get rep data before calling getInstance()")
        }
        val dialog = DialogUtils.getInstance(context)
        if (context is Activity) {
          dialog.showProgress(context as FragmentActivity)
        }
        LoginService(context).requestRepData(context, KUtils.callback<LoginService.RepDataResult> { response ->
          val provider = settings.dataProvider
          if (StringUtilities.isBlank(provider)) {
            logger!!.severe("No data provider saved from rep data: " + response.response!!)
            dialog.reportSystemError(context)
          } else {
            // todo: maybe we should compare the decoded security code to the retrieved provider
            // todo: code is such that re-entrance is not infinite
            getInstance(context, callback)
          }
        }, KUtils.callback<Throwable> { throwable ->
          logger!!.severe("Unable to get rep data", throwable)
          dialog.reportSystemError(context)
        })
      } else {
        // Reached whenever m_instance is set, either by the provider checks above or from an
        // earlier call.
        callback.done(m_instance!!)
      }

    } // getInstance

    fun isProductionWebService(context: Context): Boolean {
      return context.resources.getBoolean(R.bool.production_webservice)
    }


    /**
     * Treats the key as stale on either an EXPIRED_KEY or INVALID_KEY error, or on known phrases
     * in the message. Inside enqueueCall the body is still null at this point, so the text checked
     * is the status that processResponse copied into errorMessage.
     */
    private fun isAccessCodeExpired(result: WebServiceResult<*>): Boolean {
      val error = result.error
      val errorMessage: String?
      if (result.body == null) {
        errorMessage = result.errorMessage ?: ""
      } else {
        errorMessage = result.body!!.status ?: ""
      }
      return error === ErrorCode.EXPIRED_KEY
          || error === ErrorCode.INVALID_KEY
          || errorMessage!!.contains("code13_IK")
          || errorMessage.contains("Invalid Key")
          || errorMessage.contains("Invalid Access Key")
          || errorMessage.contains("code25")

    }

    fun isPasswordExpired(result: WebServiceResult<*>): Boolean {
      // A missing body gives "", which never matches.
      val code = if (result.body == null) "" else result.body!!.statusCode
      return code == PASSWORD_EXPIRED_STATUS_CODE
    }

    /**
     * Example: street "12 Oak St" and unit "4b" give "12 OAK ST_4B", which FileHelper conditions
     * with fileTag. A prefix is added after an underscore, and the suffix is added with no
     * separator.
     */
    fun getFilename(propData: Property,
                    fileTag: String,
                    additionalFilePrefix: String?,
                    suffix: String?): String {
      var address = propData.streetAddress.toUpperCase(RepConstants.LOCALE)
      val unitNum = propData.unit.toUpperCase(RepConstants.LOCALE)

      if (unitNum.length > 0) {
        address = address + "_" + unitNum
      } // if unitNum

      // The FileHelper is created on the first call and reused after that.
      if (fileHelper == null) {
        fileHelper = FileHelper()
      } // if fileHelper

      var retVal = fileHelper!!.conditionFilename(address, fileTag)

      if (additionalFilePrefix != null) {
        retVal = retVal + "_" + additionalFilePrefix
      } // if additionalFilePrefix

      if (suffix != null) {
        retVal = retVal + suffix
      } // if suffix

      return retVal
    } // getFilename

    /**
     * Only these three status codes count as success; any other non-null code is an error.
     */
    private fun isOK(statusCode: String): Boolean {
      return statusCode == "OK" || statusCode == "MM" || statusCode == "NM"
    }

    /**
     * Reports through callback whether the caller should send the call again. It answers true only
     * when retry is set, processResponse found an error, the key looks stale, and the refresh
     * returns OK. A TERMS refresh copies the agreement into result. An expired password prompts
     * for a new one. Both of those answer false.
     */
    internal fun handleResponse(statusCode: String?,
                                status: String?,
                                result: WebServiceResult<*>,
                                farm: Boolean,
                                activity: FragmentActivity,
                                retry: Boolean,
                                callback: GenericCallback<Boolean>,
                                failure: GenericCallback<Throwable>) {
      if (PropertyInfoService.logger == null) {
        logger = RemoteLogger.Instance.getLogger(activity)
      }
      PropertyInfoService.logger!!.info("handleResponse")
      // A null statusCode gives false here, so it never triggers a key refresh.
      if (processResponse(statusCode, status, result)) {


        if (retry && isAccessCodeExpired(result)) {
          val keyCallback = KUtils.callback<WebServiceResult<Authentication>> { keyResult ->
            if (keyResult.error === PropertyInfoService.ErrorCode.TERMS) {
              result.error = keyResult.error
              result.errorMessage = keyResult.errorMessage
              result.agreementHtml = keyResult.agreementHtml
              result.agreementVersion = keyResult.agreementVersion
            } else if (keyResult.error === PropertyInfoService.ErrorCode.EXPIRED_PASSWORD) {
              val settings = Settings(activity)
              val username = settings.username
              val password = settings.password
              DialogUtils.getInstance(activity).promptForPasswordChange(username!!, password!!, activity)
            } else if (keyResult.error === PropertyInfoService.ErrorCode.OK) {
              callback.done(true)
              return@callback
            }
            callback.done(false)
          }

          // The refresh must use the same key kind as the failed call, because the two
          // interceptors read different keys.
          if (farm) {
            LoginService(activity).getFarmKey(activity, keyCallback, failure)
          } else {
            LoginService(activity).getKey(activity, keyCallback, failure)
          }
        } else {
          callback.done(false)
        }
      } else {
        callback.done(false)
      }
    }

    /**
     * Returns true only for a non-null statusCode that isOK rejects. It then looks for a match in
     * three passes: keys contained in status, a key equal to statusCode, and keys contained in
     * statusCode, with WEB_SERVICE as the fallback. For example, statusCode "CR" with status
     * "denied" becomes ACCOUNT on the second pass. A null statusCode records WEB_SERVICE but
     * returns false.
     */
    fun processResponse(statusCode: String?, status: String?, result: WebServiceResult<*>): Boolean {
      var error: ErrorCode?
      if (statusCode == null) {
        result.error = ErrorCode.WEB_SERVICE
        result.errorMessage = status
      } else if (!isOK(statusCode)) {
        result.errorMessage = status

        error = null
        if (status != null) {
          for ((key, value) in errorMap) {
            if (status.contains(key)) {
              error = value
              break
            }// for entry
          }
        } else {
          if (logger == null) {
            logger = RemoteLogger.Instance.getLogger(CustomApplication.getInstance())
          }
          logger!!.severe("Null status from web service.  Status code = " + statusCode)
        }// else status == null

        if (error == null) {
          for ((key, value) in errorMap) {
            if (statusCode == key) {
              error = value
              break
            }// if key
          }// for
        } // if error == null

        if (error == null) {
          for ((key, value) in errorMap) {
            if (statusCode.contains(key)) {
              error = value
              break
            }// if key
          }// for
        } // if error == null

        // An error code with no mapping, such as "XYZ", still marks the result as WEB_SERVICE.
        result.error = error ?: ErrorCode.WEB_SERVICE
        return true
      }
      return false
    } // processResponse


    /**
     * Marks a failed HTTP response as EXCEPTION, keeps the code and message in a
     * WebServiceException, and shows the user the generic system error string.
     */
    internal fun fail(response: retrofit2.Response<*>, result: WebServiceResult<*>, context: Context) {
      result.error = ErrorCode.EXCEPTION
      val cause = WebServiceException(response.code(), response.message())
      result.exception = cause
      result.errorMessage = context.getString(R.string.error_system)

    } // fail

  } // statics
} // class PropertyInfoService

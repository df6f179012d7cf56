/*
 * Talks to the CoreFact endpoints of the web service through a Retrofit client built from the
 * configured address. createAccount and linkAccount send the agent's email, user name and rep
 * code, plus the new login's details on create. sendAccount stores the returned AccountId in
 * Settings, and upload later sends that stored id with each farm batch. Every call is
 * asynchronous: callback turns a Retrofit reply into either the unwrapped body or a Throwable and
 * passes it to the matching caller lambda. getInstance hands out one shared instance.
 */
package com.alremex.common.utils.services

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.alremex.common.GenericCallback
import com.alremex.common.SimpleCallback
import com.alremex.common.WebServiceException
import com.alremex.common.models.CloudFarmReport
import com.alremex.common.utils.RetrofitHelper
import com.alremex.common.utils.Settings
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The CoreFact (farm mailing) account of the agent, reached through the web service: create or
 * link an account, whose id is then kept in Settings, and upload farm reports to it.
 */
class CoreFact private constructor(context: Context) {

    /**
     * The address is read once, when the instance is created. Because getInstance caches the
     * instance, a later change of address in Settings does not reach this client.
     */
    private val service: CoreFactService = RetrofitHelper
            .getRetrofit(Settings(context).getWebServiceAddress(context), context)
            .create(CoreFactService::class.java)

    /**
     * Each endpoint posts a JSON object and expects the "d" envelope around the typed body.
     */
    private interface CoreFactService {
        @POST("CoreFactCreateAccount")
        fun createAccount(@Body account: JsonObject): Call<WebServiceResponse<CoreFactUserResponse>>

        @POST("CoreFactLinkAccount")
        fun linkAccount(@Body account: JsonObject): Call<WebServiceResponse<CoreFactUserResponse>>

        @POST("CoreFactUploadFarms")
        fun uploadFarms(@Body farms: JsonObject): Call<WebServiceResponse<CoreFactUploadResponse>>
    }

    /**
     * The account a create or link request ended with.
     */
    class CoreFactUserResponse : AbstractWebServiceBody("CoreFactUserResponse") {
        @Expose
        @SerializedName("AccountId")
        var accountId: Int? = null

        @Expose
        @SerializedName("AccountStatus")
        private var accountStatus: String? = null

        /**
         * Where the agent links an existing CoreFact login ("UNLINKED_ACCOUNT" status).
         */
        @Expose
        @SerializedName("SsoUrl")
        var ssoUrl: String? = null

        fun getAccountStatus(): String? = accountStatus
    }

    class CoreFactUploadResponse : AbstractWebServiceBody("CoreFactUploadResponse") {
        /**
         * Only "OK" counts here; unlike isSuccessful, a missing status code is a failure.
         */
        fun ok(): Boolean = "OK" == statusCode
    }

    fun createAccount(context: Context, email: String, password: String, firstName: String, lastName: String,
                      state: String, success: (CoreFactUserResponse) -> Unit, failure: (Throwable) -> Unit) {
        // Starts from the email, user name and rep code shared with linkAccount, then adds the
        // fields only a new account needs.
        val account = userJson(context, email)
        account.addProperty("password", password)
        account.addProperty("firstName", firstName)
        account.addProperty("lastName", lastName)
        account.addProperty("state", state)
        sendAccount(context, service.createAccount(account), success, failure)
    }

    fun linkAccount(context: Context, email: String, success: GenericCallback<CoreFactUserResponse>,
                    failure: (Throwable) -> Unit) {
        // Adapts the GenericCallback to the plain lambda that sendAccount takes.
        sendAccount(context, service.linkAccount(userJson(context, email)), { success.done(it) }, failure)
    }

    fun uploadFarm(context: Context, farm: CloudFarmReport, success: GenericCallback<CoreFactUploadResponse>,
                   failure: GenericCallback<Throwable>) {
        upload(context, listOf(farm), success, failure)
    }

    /**
     * Uploads the farms in one request; a reply with an error status goes to failure.
     */
    fun uploadFarmList(context: Context, farms: List<CloudFarmReport>, success: SimpleCallback,
                       failure: GenericCallback<Throwable>) {
        // Wraps success so that an HTTP-successful reply whose status code is not "OK" reaches
        // failure as a WebServiceException. A null code or status becomes an empty string.
        upload(context, farms, GenericCallback { response ->
            if (response.ok()) {
                success.done()
            } else {
                failure.done(WebServiceException(response.statusCode ?: "", response.status ?: ""))
            }
        }, failure)
    }

    private fun upload(context: Context, farms: List<CloudFarmReport>, success: GenericCallback<CoreFactUploadResponse>,
                       failure: GenericCallback<Throwable>) {
        val list = JsonArray()
        // Each farm becomes {id, name, properties}, and all farms go in one request. An empty list
        // still sends a request, with an empty farms array.
        for (farm in farms) {
            val item = JsonObject()
            item.addProperty("id", farm.objectId)
            item.addProperty("name", farm.name)
            item.add("properties", farm.properties)
            list.add(item)
        }
        val request = JsonObject()
        // Reads the account id that sendAccount stored after a successful create or link.
        request.addProperty("accountId", Settings(context).corefactAccountId)
        request.add("farms", list)
        service.uploadFarms(request).enqueue(callback({ success.done(it) }, { failure.done(it) }))
    }

    private fun userJson(context: Context, email: String): JsonObject {
        val settings = Settings(context)
        val json = JsonObject()
        json.addProperty("email", email)
        json.addProperty("userName", settings.username)
        json.addProperty("repCode", settings.securityCode)
        return json
    }

    /**
     * Keeps the account id of a successful reply before passing the reply on.
     */
    private fun sendAccount(context: Context, call: Call<WebServiceResponse<CoreFactUserResponse>>,
                            success: (CoreFactUserResponse) -> Unit, failure: (Throwable) -> Unit) {
        call.enqueue(callback({ response ->
            if (response.isSuccessful && response.accountId != null) {
                // Saved before success runs, so the callback and any later upload see the new id.
                Settings(context).corefactAccountId = response.accountId
                success(response)
            } else {
                failure(WebServiceException(response.statusCode ?: "", response.status ?: ""))
            }
        }, failure))
    }

    private fun <T : AbstractWebServiceBody> callback(success: (T) -> Unit, failure: (Throwable) -> Unit) =
            object : Callback<WebServiceResponse<T>> {
                override fun onResponse(call: Call<WebServiceResponse<T>>, response: Response<WebServiceResponse<T>>) {
                    // The body inside the envelope; it is null when the HTTP body or its "d"
                    // member is missing.
                    val body = response.body()?.body
                    // HTTP errors are checked first, so a non-2xx reply fails with its code and
                    // message, whatever its body.
                    if (!response.isSuccessful) {
                        failure(WebServiceException(response.code(), response.message()))
                    } else if (body == null) {
                        failure(IllegalStateException("Empty reply from CoreFact"))
                    } else {
                        success(body)
                    }
                }

                override fun onFailure(call: Call<WebServiceResponse<T>>, t: Throwable) {
                    failure(t)
                }
            }

    companion object {
        private var instance: CoreFact? = null

        @Synchronized
        fun getInstance(context: Context): CoreFact {
            // Synchronized so two threads cannot both create an instance. The first caller's
            // context builds the client; contexts passed later are ignored.
            return instance ?: CoreFact(context).also { instance = it }
        }
    }
}

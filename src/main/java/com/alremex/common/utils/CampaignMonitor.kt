/*
 * Adds a subscriber to a mailing list over HTTP using Retrofit, sending a name and email as a
 * JSON-style body. Every request passes through an interceptor that adds a Basic Authorization
 * header built from the API key. A public entry point silently does nothing when the key is blank;
 * otherwise it calls a private variant that retries once after an unsuccessful HTTP status.
 * Network-level failures go straight to the failure callback.
 */
package com.alremex.common.utils

import android.content.Context
import android.util.Base64

import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.Resource
import com.alremex.common.SimpleCallback
import com.alremex.common.WebServiceException

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

class CampaignMonitor(context: Context) {

    private val apiKey: String
    private val listID: String

    private val cmInterface: CMInterface

    init {

        // The authentication interceptor reads the API key, so it must be set first
        this.apiKey =  Resource.getString(context, R.string.createsend_api_key)

        val retrofit: Retrofit = RetrofitHelper.getRetrofit(RetrofitHelper.RetrofitParams(context.getString(R.string.createsend_url)).setInterceptor(AuthenticationInterceptor()), context)

        this.listID = Resource.getString(context, R.string.createsend_list_id)

        this.cmInterface = retrofit.create(CampaignMonitor.CMInterface::class.java)
    }

    fun subscribeUser(name: String, email: String, callback: SimpleCallback, failure: GenericCallback<Throwable>) {

        // With a blank key neither callback is ever invoked.
        if (StringUtilities.isNotBlank(apiKey)) {
            this.subscribeUser(true, name, email, callback, failure)
        }

    }

    /**
     * retry is true only on the first attempt, so at most two requests are sent.
     */
    private fun subscribeUser(retry: Boolean, name: String, email: String, callback: SimpleCallback, failure: GenericCallback<Throwable>) {

        val request = CampaignMonitorRequest(email, name)

        val call = this.cmInterface.subscribe(listID, request)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    callback.done()
                } else {
                    if (retry) {
                        subscribeUser(false, name, email, callback, failure)
                    } else {
                        // Reached on the second unsuccessful status, carrying its HTTP code and
                        // message.
                        failure.done(WebServiceException(response.code(), response.message()))
                    }
                }
            }

            // Transport errors such as timeouts are not retried.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                failure.done(t)
            }
        })
    }

    interface CMInterface {

        @POST("subscribers/{listid}.json")
        fun subscribe(@Path("listid") listId: String, @Body request: CampaignMonitorRequest): Call<ResponseBody>

    }

    /**
     * Property names stay capitalised as written, and both flags are sent as true for every
     * subscription.
     */
    inner class CampaignMonitorRequest(internal val EmailAddress: String, internal val Name: String) {
        internal val Resubscribe: Boolean = true
        internal val RestartSubscriptionBasedAutoresponders: Boolean = true
    }

    private inner class AuthenticationInterceptor : Interceptor {

        /**
         * Computed once from the key with "x" as the password; NO_WRAP keeps line breaks out of
         * the header value.
         */
        private val authToken: String = "Basic " + Base64.encodeToString(("$apiKey:x").toByteArray(), Base64.NO_WRAP)

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
                .header("Authorization", authToken)

            val request = requestBuilder.build()
            return chain.proceed(request)
        }

    }

}

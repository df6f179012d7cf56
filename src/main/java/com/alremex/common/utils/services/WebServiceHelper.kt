package com.alremex.common.utils.services

import android.content.Context
import retrofit2.Call

/**
 * Sends a login-service call again (a Retrofit call runs only once, so a clone goes out).
 */
object WebServiceHelper {

    fun <T : AbstractWebServiceBody> enqueueCall(params: WebServiceParams<T>) {
        LoginService(params.context).enqueueCall(params.call.clone(), params.retryCount, params.context,
                params.success, params.failure)
    }

    class WebServiceParams<T : AbstractWebServiceBody>(
            val retryCount: Int,
            val context: Context,
            val call: Call<WebServiceResponse<T>>,
            val success: (WebServiceResult<T>) -> Unit,
            val failure: (Throwable) -> Unit)
}

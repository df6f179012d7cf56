/*
 * One shared instance, made on the first getInstance call, holds a Retrofit interface bound to the
 * web service address read from the settings at that moment. sendPdf posts the request and reports
 * only the outcome: the success callback for a 2xx reply, otherwise the failure callback.
 */
package com.alremex.common.utils

import android.content.Context
import com.alremex.common.GenericCallback
import com.alremex.common.SimpleCallback
import com.alremex.common.WebServiceException
import com.alremex.common.models.PdfRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Has the web service render a calculator or net sheet report as a PDF and email it
 * (SendReportPdf); only success or failure comes back.
 */
class PdfService private constructor(context: Context) {

    private val service: ReportService = RetrofitHelper
            .getRetrofit(Settings(context).getWebServiceAddress(context), context)
            .create(ReportService::class.java)

    private interface ReportService {
        @POST("SendReportPdf")
        fun sendPdf(@Body request: PdfRequest): Call<ResponseBody>
    }

    fun sendPdf(request: PdfRequest, success: SimpleCallback, failure: GenericCallback<Throwable>) {
        service.sendPdf(request).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The reply body carries nothing used here; closing it releases the connection.
                response.body()?.close()
                if (response.isSuccessful) {
                    success.done()
                } else {
                    // A non-2xx reply, such as 500, reaches the failure callback as a
                    // WebServiceException with that code and message.
                    failure.done(WebServiceException(response.code(), response.message()))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                failure.done(t)
            }
        })
    }

    companion object {
        private var instance: PdfService? = null

        @Synchronized
        fun getInstance(context: Context): PdfService {
            // Only the first caller's context is used; contexts passed to later calls are ignored.
            return instance ?: PdfService(context).also { instance = it }
        }
    }
}

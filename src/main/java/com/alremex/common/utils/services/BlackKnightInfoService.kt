/*
 * Talks to a farm web service through Retrofit, extending PropertyInfoService with a credits
 * lookup and its own farm-count and key lookups. A single instance is created on demand and
 * reused. Each request method builds a Retrofit call and passes it, with the activity and the
 * success and failure callbacks, to the inherited enqueueCallWithKey, so results arrive through
 * callbacks rather than as return values.
 */
package com.alremex.common.utils.services

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonObject
import com.alremex.common.GenericCallback
import com.alremex.common.models.FarmCount
import com.alremex.common.models.FarmReport
import com.alremex.common.utils.Settings

import retrofit2.Call
import retrofit2.http.GET

class BlackKnightInfoService private constructor(context: Context) : PropertyInfoService(context) {

    /**
     * Built from the inherited farmRetrofit, so this endpoint shares its base URL and converters.
     */
    private val bkService: BlackKnightOperations = farmRetrofit.create(BlackKnightOperations::class.java)

    private interface BlackKnightOperations
    {
        @GET("GetFarmCredits")
        fun getFarmCredits(): Call<WebServiceResponse<FarmCount>>
    }

    companion object {

        @JvmStatic
        private var m_instance: BlackKnightInfoService? = null

        // Lazily creates the shared instance on first use
        fun getInstance(context: Context): BlackKnightInfoService {
            // The first caller's context builds the instance, and contexts passed on later calls
            // are ignored.
            if (m_instance == null) {
                m_instance = BlackKnightInfoService(context)
            }

            return m_instance!!
        }
    }

    fun getFarmCredits(activity: FragmentActivity,
                       callback: GenericCallback<WebServiceResult<FarmCount>>,
                       error: GenericCallback<Throwable>)
    {
        val call = bkService.getFarmCredits()

        enqueueCallWithKey(call, activity, true, false, callback, error)
    }

    /**
     * Reads the key from a new Settings object on each call, and the declared return type allows
     * null.
     */
    override fun getFarmKeyFromStorage(context: Context): String? {
        return Settings(context).farmKey
    }

    override fun getFarmCount(filter: JsonObject,
                              params: Bundle,
                              activity: FragmentActivity,
                              success: GenericCallback<WebServiceResult<FarmCount>>,
                              failure: GenericCallback<Throwable>
    ) {
        val call = farmService.getFarmCount(filter, FarmReport.getShapeJson(params))

        enqueueCallWithKey(call, activity, true, false, success, failure)
    }
}

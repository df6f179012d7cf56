/*
 * Provides one shared PropertyInfoService that reads its farm key from Settings and requests farm
 * counts through the inherited farmService. getFarmCount turns the bundle into a shape, sends it
 * with the filter, and lets enqueueCallWithKey deliver the result.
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

class DataTraceInfoService private constructor(context: Context): PropertyInfoService(context) {
    companion object {
        private var m_instance: DataTraceInfoService? = null

        /**
         * Only the first call's context is used to build the instance.
         */
        fun getInstance(context: Context): DataTraceInfoService {
            if (m_instance == null) {
                m_instance = DataTraceInfoService(context)
            }

            return m_instance!!
        }
    }

    override fun getFarmKeyFromStorage(context: Context): String? {
        return Settings(context).getCachedKey()
    }

    override fun getFarmCount(
        filter: JsonObject,
        params: Bundle,
        activity: FragmentActivity,
        success: GenericCallback<WebServiceResult<FarmCount>>,
        failure: GenericCallback<Throwable>,
    ) {
        // The shape is built from params, while filter is passed on unchanged.
        val shape = FarmReport.getShapeJson(params)
        val service = farmService
        val call = service.getFarmCount(filter, shape)
        // The outcome goes to success or failure from inside enqueueCallWithKey, not from this
        // method.
        enqueueCallWithKey(call, activity, false, false, success, failure)
    }
}

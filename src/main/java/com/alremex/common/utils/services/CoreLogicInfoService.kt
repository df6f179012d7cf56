/*
 * Provides one shared PropertyInfoService whose farm operations are all refused: the storage key
 * lookup, the farm count and the farm report each throw UnsupportedOperationException. Callers
 * reach it through getInstance.
 */
package com.alremex.common.utils.services

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonObject
import com.alremex.common.GenericCallback
import com.alremex.common.models.FarmCount

class CoreLogicInfoService private constructor(context: Context) : PropertyInfoService(context) {
    companion object {
        private var m_instance: CoreLogicInfoService? = null

        /**
         * The first call creates the instance from its context. Later calls return that same
         * instance and ignore their context argument.
         */
        fun getInstance(context: Context): CoreLogicInfoService {
            if (m_instance == null) {
                m_instance = CoreLogicInfoService(context)
            }

            return m_instance!!
        }
    }

    override fun getFarmKeyFromStorage(context: Context): String? {
        // Throws instead of returning null, so a key lookup on this service never completes.
        throw UnsupportedOperationException("CoreLogic farm not supported")
    }

    override fun getFarmCount(
        filter: JsonObject,
        params: Bundle,
        activity: FragmentActivity,
        success: GenericCallback<WebServiceResult<FarmCount>>,
        failure: GenericCallback<Throwable>,
    ) {
        // Neither callback runs; the exception reaches the caller directly.
        throw UnsupportedOperationException()
    }

    override fun getFarmReport(
        filter: JsonObject,
        params: Bundle,
        activity: FragmentActivity,
        success: GenericCallback<WebServiceResult<WebServiceFarmReport>>,
        failure: GenericCallback<Throwable>,
    ) {
        throw UnsupportedOperationException()
    }
}

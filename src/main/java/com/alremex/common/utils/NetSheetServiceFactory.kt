/*
 * Picks the net sheet service for the build flavor: NetSheetServiceORT for "orTouch" and
 * NetSheetService for every other flavor.
 */
package com.alremex.common.utils

import android.content.Context

import com.alremex.common.BuildConfig

object NetSheetServiceFactory {
    operator fun get(context: Context): AbstractNetSheetService {
        return when(BuildConfig.FLAVOR) {
            "orTouch" -> NetSheetServiceORT(context)
            else -> NetSheetService(context)
        }
    }
}

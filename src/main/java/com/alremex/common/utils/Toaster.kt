/*
 * Builds through Toast.makeText with a string resource id and a duration such as
 * Toast.LENGTH_SHORT.
 */
package com.alremex.common.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Makes toasts; the caller shows them.
 */
object Toaster {

    @JvmStatic
    fun toast(context: Context, @StringRes resId: Int, duration: Int): Toast {
        return Toast.makeText(context, resId, duration)
    }
}

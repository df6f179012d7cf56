/*
 * Adapts Kotlin lambdas to the callback and listener interfaces used by the app and Android. Each
 * helper wraps the lambda in an instance that forwards every call, with its arguments, straight to
 * it, and keeps no state of its own.
 */
package com.alremex.common.utils

import android.content.DialogInterface
import com.alremex.common.GenericCallback
import com.alremex.common.SimpleCallback

class KUtils {
    companion object {

        fun <T> callback(cb: (T) -> Unit): GenericCallback<T> {
            return GenericCallback<T> { cb(it) }
        }

        fun simpleCallback(cb: () -> Unit): SimpleCallback {
            return object : SimpleCallback {
                override fun done() {
                    cb()
                }
            }
        }

        fun run(run: () -> Unit): Runnable {
            return Runnable { run() }
        }

        fun getDialogClickListener(listener: (dialog: DialogInterface, which: Int) -> Unit): DialogInterface.OnClickListener {
            return DialogInterface.OnClickListener { dialog, which -> listener(dialog, which) }
        }

    }
}

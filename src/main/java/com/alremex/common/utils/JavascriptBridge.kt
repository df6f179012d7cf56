/*
 * Runs one named function from a JavaScript source with the Rhino engine and returns chosen
 * properties of the object that function returns. The public execute loads the script from a raw
 * resource and passes it to the private execute, which appends the app's debug flag as the
 * function's last argument. convert then copies only the requested keys into a map.
 */
package com.alremex.common.utils

import android.content.Context
import java.io.IOException

class JavascriptBridge {
    @Throws(IOException::class)
    fun execute(resourceId: Int, fuctionName: String, returnObjectKeys: Iterable<String>, context: Context, vararg params: Any): Map<String, Any>? {
        val file = FileHelper()
        return execute(file.readRawFile(resourceId, context), fuctionName, returnObjectKeys, context, *params)
    }

    private fun execute(javaScriptCode: String, functionNameInJavaScriptCode: String, returnObjectKeys: Iterable<String>, context: Context, vararg params: Any): Map<String, Any>? {
        val rhino = org.mozilla.javascript.Context.enter()
        // A level of -1 makes Rhino interpret the script instead of generating JVM bytecode.
        rhino.optimizationLevel = -1

        try {
            //add debug mode flag to params
            val scriptParams = arrayOfNulls<Any>(params.size + 1)
            System.arraycopy(params, 0, scriptParams, 0, params.size)

            val debugMode = AppUtils.getInstance(context).isDebug()
            scriptParams[scriptParams.size - 1] = debugMode

            val scope = rhino.initStandardObjects()
            rhino.evaluateString(scope, javaScriptCode, "JavaScript", 1, null)
            val obj = scope.get(functionNameInJavaScriptCode, scope)

            if (!(obj is org.mozilla.javascript.Function)) {
                throw IllegalArgumentException("No function " + functionNameInJavaScriptCode + " found in supplied script")
            }

            val function = obj
            val result = function.call(rhino, scope, scope, scriptParams)

            // A non-null result is cast to Scriptable; keys the result lacks are left out of the
            // map.
            return result?.let { convert(result as org.mozilla.javascript.Scriptable, returnObjectKeys) }
        } finally {
            // Every enter must be paired with an exit on the same thread, so this runs even when
            // evaluation throws.
            org.mozilla.javascript.Context.exit()
        }
    }

    private fun convert(obj: org.mozilla.javascript.Scriptable, keys: Iterable<String>): Map<String, Any>? {
        val result = HashMap<String, Any>()

        for (key in keys) {
            if (obj.has(key, obj)) {
                val value = obj.get(key, obj)
                result[key] = value
            }
        }

        return result
    }
}

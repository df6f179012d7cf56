package com.alremex.common.utils

import android.content.Context
import com.google.gson.JsonObject
import com.nullwire.trace.StackInfo
import com.nullwire.trace.StackInfoSender
import com.alremex.common.utils.logging.ParseLog
import com.alremex.common.utils.logging.RemoteLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Receives the stack traces of earlier crashes from the crash handler and saves each one as a
 * Parse log entry (see [StackInfoSaver]).
 */
class ExceptionSender(context: Context) : StackInfoSender {

    private val context: Context = context.applicationContext ?: context

    val logger: RemoteLogger = RemoteLogger.getLogger(context)

    override fun submitStackInfos(stackInfos: List<StackInfo>) {
        for (info in stackInfos) {
            val parseLog = ParseLog()
            parseLog.init(context, { StackInfoSaver(this, info, parseLog, context).invoke() }, { e ->
                logger.warning("Unable to prepare the crash log", e)
            })
        }
    }

    /**
     * Tells the team's chat channel about a crash, through the web service's
     * SendCrashNotification (a JSON {"text": ...} message).
     */
    fun sendCrashNotification() {
        val message = JsonObject()
        message.addProperty("text", "Crash reported by " + DeviceData.instance(context).deviceDataURLString)
        val request = Request.Builder()
                .url(Settings(context).getWebServiceAddress(context) + "SendCrashNotification")
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), message.toString()))
                .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logger.warning("Unable to send crash notification", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}

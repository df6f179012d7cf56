/*
 * Adapts net sheet responses for one build flavor. A successful body is round-tripped through a
 * Gson JSON tree so the footer disclaimer can be reshaped before it is deserialized again. An
 * unsuccessful response becomes a failure callback.
 */
package com.alremex.common.utils

import android.content.Context

import com.google.gson.Gson
import com.alremex.common.GenericCallback
import com.alremex.common.WebServiceException
import com.alremex.common.models.NetSheetResponse

import retrofit2.Response

class NetSheetServiceORT(context: Context) : AbstractNetSheetService(context) {

    override fun respond(response: Response<NetSheetResponse>, callback: GenericCallback<NetSheetResponse>,
                         failure: GenericCallback<Throwable>) {
        if (response.isSuccessful) {
            val gson = Gson()
            val element = gson.toJsonTree(response.body())
            // rehydrate the disclaimer
            val responseJson = element
                    .asJsonObject.get("footer")
                    .asJsonObject.get("disclaimer")
                    .asJsonArray
            val size = responseJson.size()
            // Only the first object element is replaced by its "$t" primitive, so ["a", {"$t":
            // "b"}] becomes ["a", "b"]. The break stops the scan there.
            for (index in 0 until size) {
                val item = responseJson.get(index)
                if (item.isJsonObject) {
                    val disclaimer = item.asJsonObject.get("\$t")
                    responseJson.set(index, disclaimer.asJsonPrimitive)
                    break
                }
            }
            callback.done(gson.fromJson(element, NetSheetResponse::class.java))
        } else {
            try {
                // If the error body can't be read, the exception from that attempt is reported
                // instead.
                failure.done(WebServiceException(response.code(), response.errorBody()!!.string()))
            } catch (e: Exception) {
                failure.done(e)
            }
        }
    }
}

/*
 * Builds a Retrofit instance on a new OkHttpClient for each call, configured from a RetrofitParams
 * holder. RetrofitParams collects options through chained setters. getRetrofit then adds an
 * optional caller interceptor, a body-logging interceptor in debug builds, a read timeout and a
 * converter. The interceptRequest overloads are meant to run inside such an interceptor to add
 * fixed query parameters to each request, and getInterceptor turns a lambda into that interceptor.
 */
package com.alremex.common.utils

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import kotlin.jvm.JvmStatic
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object RetrofitHelper {

    /**
     * Lets a caller pass, for example, { interceptRequest(it, "k", "v") } to setInterceptor.
     */
    internal fun getInterceptor(func: (Interceptor.Chain) -> Response): Interceptor {
        return Interceptor { chain -> func(chain) }
    }

    /**
     * Intercept the request and add additional GET parameters
     */
    @Throws(IOException::class)
    fun interceptRequest(chain: Interceptor.Chain, vararg requestParams: String): Response {
        // Pairs go into a HashMap, so a repeated key keeps only its last value, and the parameters
        // are added in map iteration order, not argument order.
        val map = HashMap<String, String>()

        var i = 0
        while (i < requestParams.size) {
            val k = requestParams[i]
            // Assumes an even count, as in "a","1","b","2" giving {a=1, b=2}; with an odd count
            // this read past the end throws ArrayIndexOutOfBoundsException.
            val v = requestParams[i + 1]

            map[k] = v

            i += 2
        }

        return interceptRequest(chain, map)
    }

    /**
     * Intercept the request and add additional GET parameters
     */
    @Throws(IOException::class)
    fun interceptRequest(chain: Interceptor.Chain, requestParams: Map<String, String>): Response {
        var request = chain.request()
        val originalHttpUrl = request.url()
        var url: HttpUrl

        val builder = originalHttpUrl.newBuilder()

        // addQueryParameter appends, so a name already in the original URL ends up twice; an empty
        // map leaves the URL unchanged.
        for ((key, value) in requestParams) {
            builder.addQueryParameter(key, value)
        }

        url = builder.build()

        // Request customization: use the URL with the added query parameters
        val requestBuilder = request.newBuilder()
            .url(url)

        request = requestBuilder.build()
        return chain.proceed(request)
    }

    fun getRetrofit(url: String, context: Context): Retrofit {
        return getRetrofit(RetrofitParams(url), context)
    }

    @JvmStatic
    fun getRetrofit(params: RetrofitParams, context: Context): Retrofit {
        val httpClient = OkHttpClient.Builder()
        val builder = Retrofit.Builder()

        // OkHttp runs application interceptors in the order they are added, so the debug log shows
        // the request after the caller's interceptor has changed it.
        if (params.interceptor != null) {
            httpClient.addInterceptor(params.interceptor!!)
        }

        if (AppUtils.getInstance(context).isDebug(true)) {
            val interceptor = HttpLoggingInterceptor()

            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            httpClient.addInterceptor(interceptor)
        }

        // Only the read timeout is set, and only after setTimeout; otherwise OkHttp's defaults
        // apply.
        if (params.unit != null) {
            httpClient.readTimeout(params.timeout, params.unit!!)
        }

        // An explicit converter factory wins, then Gson with the type adapter factory, then plain
        // Gson.
        if (params.converterFactory != null) {
            builder.addConverterFactory(params.converterFactory!!)
        } else if (params.typeAdapterFactory != null) {
            builder.addConverterFactory(
                GsonConverterFactory.create(
                GsonBuilder().registerTypeAdapterFactory(params.typeAdapterFactory).create()))
        } else {
            builder.addConverterFactory(GsonConverterFactory.create())
        }

        // Retrofit rejects a base URL whose path does not end in "/", so params.url must include
        // it.
        val retrofit = builder
            .baseUrl(params.url)
            .client(httpClient.build())
            .build()

        return retrofit
    }

    class RetrofitParams(internal val url: String) {

        internal var timeout: Long = 0
        internal var unit: TimeUnit? = null
        internal var interceptor: Interceptor? = null
        internal var converterFactory: Converter.Factory? = null
        internal var typeAdapterFactory: TypeAdapterFactory? = null

        fun setTimeout(timeout: Long, unit: TimeUnit): RetrofitParams {
            this.timeout = timeout
            this.unit = unit

            return this
        }

        fun setInterceptor(interceptor: Interceptor): RetrofitParams {
            this.interceptor = interceptor

            return this
        }

        fun setConverterFactory(converterFactory: Converter.Factory): RetrofitParams {
            // The two converter options exclude each other: setting one after the other throws
            // IllegalStateException, but setting the same one twice just overwrites it.
            if (this.typeAdapterFactory != null) {
                throw IllegalStateException()
            }

            this.converterFactory = converterFactory

            return this
        }

        fun setTypeAdapterFactory(typeAdapterFactory: TypeAdapterFactory): RetrofitParams {
            if (this.converterFactory != null) {
                throw IllegalStateException()
            }

            this.typeAdapterFactory = typeAdapterFactory

            return this
        }
    }
}

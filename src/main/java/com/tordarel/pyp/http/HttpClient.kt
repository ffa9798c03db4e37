/*
 * Both post and send build their call in newCall and enqueue it on NetClient's shared
 * OkHttpClient. post parses on OkHttp's background thread and then moves to the main thread
 * through mainHandler, where the loading dialog is dismissed before either callback runs. send
 * discards the answer. resultType ties the parsed type to the callback's class.
 */
package com.tordarel.pyp.http

import android.os.Handler
import android.os.Looper
import com.base.net.NetClient
import com.base.util.RequestParams
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.tordarel.pyp.dialog.LoadingDialog
import com.tordarel.pyp.http.header.BaseRequestData
import java.io.IOException
import java.lang.reflect.ParameterizedType
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import unnamed.ApiUrls
import unnamed.Consumer
import unnamed.ResultCallback

/**
 * JSON POSTs to the API host. The body is the request's fields plus the signed common part
 * (phead, timestamp, sign); the answer is parsed into the callback's type argument and handed
 * over on the main thread, a failure (network, HTTP status, parsing) to the error consumer.
 */
object HttpClient {
    /**
     * Gives Java callers a static field, HttpClient.instance.
     */
    @JvmField
    val instance = this

    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val jsonType = MediaType.get("application/json; charset=utf-8")

    /**
     * @param showLoading shows the loading dialog over the current screen until the answer arrives
     */
    fun <T> post(
        path: String,
        data: BaseRequestData,
        callback: ResultCallback<T>,
        onError: Consumer<Throwable>? = null,
        showLoading: Boolean = false
    ) {
        // With no top activity, loading stays null and both dismiss calls are skipped.
        val loading = if (showLoading) ActivityUtils.getTopActivity()?.let { LoadingDialog(it).apply { show() } } else null
        newCall(path, data).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    loading?.dismiss()
                    onError?.accept(e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status, a missing body and Gson errors all end up in result, and use
                // closes the response on every path.
                val result = runCatching {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for $path")
                        gson.fromJson<T>(it.body()!!.string(), resultType(callback))
                    }
                }
                mainHandler.post {
                    loading?.dismiss()
                    // A failure with onError null is dropped, and neither callback runs.
                    result.fold({ callback.onSuccess(it) }, { onError?.accept(it) })
                }
            }
        })
    }

    /** Posts without waiting for the answer. */
    fun send(path: String, data: BaseRequestData) {
        newCall(path, data).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            // Closing releases the connection even though the answer is unused.
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    private fun newCall(path: String, data: BaseRequestData): Call {
        val body = RequestParams.buildSignedBody()
        // Gson also serializes the private phead of BaseRequestData, so it enters the body along
        // with the subclass fields.
        gson.toJsonTree(data).asJsonObject.entrySet().forEach { body.add(it.key, it.value) }
        val request = Request.Builder()
            .url(ApiUrls.baseUrl + path)
            .post(RequestBody.create(jsonType, body.toString()))
            .build()
        return NetClient.instance.okHttpClient.newCall(request)
    }

    /**
     * Reads T from the callback class's direct superclass. object :
     * ResultCallback<CheckUpdateResponse>() yields CheckUpdateResponse, while a callback whose
     * direct superclass is not parameterized fails this cast inside runCatching and reaches
     * onError.
     */
    private fun resultType(callback: ResultCallback<*>) =
        (callback.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

/*
 * Builds one shared OkHttp client and Retrofit instance lazily on first use, from the values
 * NetManager holds at that moment, so timeouts or a base URL set later are not seen. Every request
 * passes an interceptor that, while backend.url is set, swaps scheme, host and port and keeps path
 * and query. Service methods returning NetResponse go through the call adapter below, which turns
 * HTTP errors and transport failures into values. execute is refused, so these calls work only
 * through enqueue, which Retrofit's suspend support uses.
 */
package com.base.net

import com.base.net.sandwich.handler.NetResponse
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiUrls
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client. The system property "backend.url" (for example http://127.0.0.1:8080)
 * sends every request, base-URL paths and absolute URLs alike, to that server instead.
 */
class NetClient private constructor() {
    val okHttpClient: OkHttpClient by lazy {
        val settings = NetManager.getInstance()
        OkHttpClient.Builder()
            .connectTimeout(settings.connectTimeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(settings.readTimeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(settings.writeTimeout.toLong(), TimeUnit.SECONDS)
            .addInterceptor { chain -> chain.proceed(redirect(chain.request())) }
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(NetManager.getInstance().baseUrl ?: ApiUrls.baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(NetResponseCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun retrofit(): Retrofit = retrofit

    private fun redirect(request: Request): Request {
        // The property is read on every request, so setting or clearing it affects the next call.
        // While it is unset the request goes out unchanged, and HttpUrl.get throws on a malformed
        // value.
        val target: HttpUrl = System.getProperty(BACKEND_URL_PROPERTY)?.let { HttpUrl.get(it) } ?: return request
        val url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
        return request.newBuilder().url(url).build()
    }

    /**
     * Turns `suspend fun x(): ApiResult<T>` calls into NetResponse values instead of exceptions.
     */
    private class NetResponseCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null lets Retrofit try the next factory, so only Call<NetResponse<T>> is
            // taken here. For a suspend method Retrofit asks for a Call of the declared return
            // type.
            if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
            val resultType = getParameterUpperBound(0, returnType)
            if (getRawType(resultType) != NetResponse::class.java || resultType !is ParameterizedType) return null
            // The inner type argument is what Gson converts the body into; for example,
            // ApiResult<AuthResponse> yields AuthResponse as the responseType.
            val bodyType = getParameterUpperBound(0, resultType)
            return object : CallAdapter<Any, Call<NetResponse<Any>>> {
                override fun responseType(): Type = bodyType

                override fun adapt(call: Call<Any>): Call<NetResponse<Any>> = NetResponseCall(call)
            }
        }
    }

    private class NetResponseCall(private val delegate: Call<Any>) : Call<NetResponse<Any>> {
        override fun enqueue(callback: Callback<NetResponse<Any>>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Every outcome reaches the caller as a successful Retrofit response, so
                    // neither HTTP errors nor transport failures surface as exceptions. A 2xx code
                    // gives Success, whose data may be null for an empty body; any other code
                    // gives Error with the status code and the error body's text.
                    val result: NetResponse<Any> = if (response.isSuccessful) {
                        NetResponse.Success(response.body())
                    } else {
                        // string() reads and consumes the error body, so it can be read only once.
                        NetResponse.Failure.Error(response.code(), response.errorBody()?.string())
                    }
                    callback.onResponse(this@NetResponseCall, Response.success(result))
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // Network failures and body conversion failures both arrive here and are
                    // wrapped, not rethrown.
                    callback.onResponse(this@NetResponseCall, Response.success(NetResponse.Failure.Exception(t)))
                }
            })
        }

        override fun execute(): Response<NetResponse<Any>> = throw UnsupportedOperationException("suspend calls only")

        /**
         * Wraps a clone of the delegate, so a retried call still yields NetResponse values.
         */
        override fun clone(): Call<NetResponse<Any>> = NetResponseCall(delegate.clone())

        override fun isExecuted() = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled() = delegate.isCanceled

        override fun request(): Request = delegate.request()

        override fun timeout() = delegate.timeout()
    }

    companion object {
        const val BACKEND_URL_PROPERTY = "backend.url"

        /**
         * Created on first access and shared by the whole process.
         */
        val instance: NetClient by lazy { NetClient() }
    }
}

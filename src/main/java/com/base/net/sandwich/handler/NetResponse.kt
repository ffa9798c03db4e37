/*
 * Lets callers branch with a when over Success, Error and Exception instead of catching. ApiResult
 * is only another name for the same type.
 */
package com.base.net.sandwich.handler

/**
 * Result of one API call: the body on success, the HTTP error, or the exception that stopped it.
 */
sealed class NetResponse<out T> {
    class Success<T>(val data: T?) : NetResponse<T>()

    sealed class Failure<T> : NetResponse<T>() {
        class Error<T>(val code: Int, val message: String?) : Failure<T>()

        class Exception<T>(val exception: Throwable) : Failure<T>()
    }
}

typealias ApiResult<T> = NetResponse<T>

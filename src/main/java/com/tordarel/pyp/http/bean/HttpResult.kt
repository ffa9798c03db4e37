/*
 * Standard response wrapper holding the payload, status code, cost time and message.
 */
package com.tordarel.pyp.http.bean

data class HttpResult<T>(
    override val data: T,
    override var code: Int,
    override var costTime: Int,
    override var message: String
) : IHttpResult<T>

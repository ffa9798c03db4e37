/*
 * Common shape for responses, holding data, code, costTime and message.
 */
package com.tordarel.pyp.http.bean

interface IHttpResult<T> {
    val data: T
    var code: Int
    var costTime: Int
    var message: String
}

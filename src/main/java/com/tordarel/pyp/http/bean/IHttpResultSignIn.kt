/*
 * Sign-in response shape that uses msg and success instead of message.
 */
package com.tordarel.pyp.http.bean

interface IHttpResultSignIn<T> {
    val data: T
    var code: Int
    var msg: String
    var success: Boolean
}

/*
 * Response wrapper for sign-in calls, using msg and success fields.
 */
package com.tordarel.pyp.http.bean

data class HttpResultSignIn<T>(
    override val data: T,
    override var code: Int,
    override var msg: String,
    override var success: Boolean
) : IHttpResultSignIn<T>

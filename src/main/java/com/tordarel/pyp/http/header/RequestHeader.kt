package com.tordarel.pyp.http.header

import com.base.util.RequestParams

/**
 * The common request header ("phead"): the device, app and channel values of
 * RequestParams.buildParams, read when the header is built.
 */
class RequestHeader : HashMap<String, Any?>(RequestParams.buildParams())

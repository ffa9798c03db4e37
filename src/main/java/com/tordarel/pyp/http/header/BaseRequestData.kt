/*
 * Every request body carries the header captured when the object is constructed.
 */
package com.tordarel.pyp.http.header

import com.tordarel.pyp.AppContext

/**
 * Base of every request body: carries the request header as "phead". Subclasses add their fields.
 */
open class BaseRequestData {
    /**
     * Gson serializes this private field, so HttpClient sends it as phead.
     */
    private val phead: RequestHeader = AppContext.getRequestHeader()
}

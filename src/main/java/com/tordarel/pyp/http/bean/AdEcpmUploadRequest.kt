/*
 * Request data holding an ecpm value and an optional type that defaults to null.
 */
package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

data class AdEcpmUploadRequest (
    private var ecpm: Double,
    private var type: Int? = null
): BaseRequestData()

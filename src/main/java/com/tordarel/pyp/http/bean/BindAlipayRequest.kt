/*
 * Holds the Alipay auth code in the request body for binding.
 */
package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

class BindAlipayRequest(
    private var authCode: String?
) : BaseRequestData()

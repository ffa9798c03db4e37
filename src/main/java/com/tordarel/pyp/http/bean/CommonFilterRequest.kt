/*
 * Request body that carries one integer filter type.
 */
package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

class CommonFilterRequest(
    private var type: Int
) : BaseRequestData()

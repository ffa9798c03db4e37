package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

/**
 * Field names stay snake_case. Both values are required and non-null.
 */
class UpdateGtIdRequest(
    // Push channel type
    var gt_type: Int,
    // Push client id
    var gt_cid: String
) : BaseRequestData()

/*
 * Request body that carries the feedback text and the sender's contact.
 */
package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

class FeedbackRequest(
    private var content: String?,
    private var contact: String?
) : BaseRequestData()

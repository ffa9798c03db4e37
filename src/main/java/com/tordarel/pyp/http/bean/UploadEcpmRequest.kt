package com.tordarel.pyp.http.bean

/** The ecpm upload body under the start view's name. */
typealias UploadEcpmRequest = AdEcpmUploadRequest

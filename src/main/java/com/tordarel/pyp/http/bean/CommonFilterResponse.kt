package com.tordarel.pyp.http.bean

/** The store-review filter answer, shared with the launcher's API. */
typealias CommonFilterResponse = com.common.game.data.model.CommonFilterResponse

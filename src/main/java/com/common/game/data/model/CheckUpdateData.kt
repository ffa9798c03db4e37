package com.common.game.data.model

/** The update check answer; the same bean the older HTTP client reads. */
typealias CheckUpdateData = com.tordarel.pyp.http.bean.CheckUpdateResponse

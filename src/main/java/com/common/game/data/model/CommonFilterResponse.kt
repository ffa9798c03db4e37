/*
 * The top-level flag and the nested Bean's flag both default to false, and data defaults to null,
 * so readers must handle a missing Bean.
 */
package com.common.game.data.model

/**
 * Store-review filter. The launcher's API reads the flag from data; the older HTTP client gets
 * this object itself as its data and reads isFilter.
 */
class CommonFilterResponse : ResponseData() {
    var isFilter: Boolean = false
    var data: Bean? = null

    class Bean {
        var isFilter: Boolean = false
    }
}

/*
 * Gson fills the map from the answer's data object; when that field is absent, the map stays
 * empty.
 */
package com.common.game.data.model

/**
 * Server-side configuration as key/value pairs.
 */
class SystemConfigResponse : ResponseData() {
    var data: Map<Any, Any?> = emptyMap()
}

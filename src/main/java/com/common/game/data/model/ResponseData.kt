/*
 * Base of the answer models. A missing code stays 0 and therefore reads as success.
 */
package com.common.game.data.model

/**
 * Body every API answer shares: code 0 is success, message the server's text.
 */
open class ResponseData {
    var code: Int = 0
    var message: String? = null
}

/*
 * Shares code and message with every answer; accessToken stays null unless the server sends one.
 */
package com.common.game.data.model

/**
 * Answer to the WeChat bind: the session token on success.
 */
class AuthResponse : ResponseData() {
    var accessToken: String? = null
}

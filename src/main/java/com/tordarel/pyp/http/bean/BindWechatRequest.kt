/*
 * Holds the WeChat profile fields sent when binding a WeChat account.
 */
package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

/**
 * The four location and language fields default to empty strings when they are not given.
 */
class BindWechatRequest(
    private var unionId: String?,
    private var nickname: String?,
    private var appOpenid: String?,
    private var gender: String?,
    private var avatarUrl: String?,
    private var city: String? = "",
    private var country: String? = "",
    private var language: String? = "",
    private var province: String? = ""
) : BaseRequestData()

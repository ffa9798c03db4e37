/*
 * Assigns the device to an A/B group and to one of eight groups, using the last character of its
 * Android ID. An empty ID is replaced by a random UUID. Each result is cached in this object after
 * it is first computed, so later calls in the process return the same group.
 */
package com.base.util

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import java.util.UUID

/**
 * Description: 根据 Android ID 最后位判断用户属于 A/B 组
 */
object AbUserGroup {
    private var cachedGroup: String = ""

    /**
     * @return "A" 或 "B"
     */
    fun getAbGroup(context: Context): String {
        // An empty cache means the group has not been computed yet. Once set, the value is never
        // cleared.
        if(!TextUtils.isEmpty(cachedGroup)){
            return cachedGroup
        }

        cachedGroup = if (isGroupA(context)) "A" else "B"
        return cachedGroup
    }

    /**
     * 是否为 A 组
     */
    fun isGroupA(context: Context): Boolean {
        return try {
            var androidId = DeviceUtil.getAndroidId(context)
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString()
            }
            val endChar = androidId.substring(Math.max(androidId.length - 2, 0)).toCharArray()
                .last()
            // An odd character code means group A. '1' (49) and 'a' (97) give A, and '0' (48)
            // gives B. Any exception returns false, which becomes B.
            endChar.code % 2 != 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private var cachedEightGroup = -1 // 默认-1表示未初始化
    
    /**
     * 根据 Android ID 最后一位数值，返回 0-7 的8组用户分类
     * @return 基于 Android ID 最后一个字符的分组结果，范围 0-7
     */
    fun getEightGroup(context: Context): Int {
        if (cachedEightGroup != -1) {
            return cachedEightGroup
        }
        return try {
            var androidId = DeviceUtil.getAndroidId(context)
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString()
            }
            val lastChar = androidId[androidId.length - 1]
            cachedEightGroup = charToGroup(lastChar)
            cachedEightGroup
        } catch (e: Exception) {
            LogUtils.e("8组用户分群解析错误")
            // Errors return 0 without touching the cache, so the next call computes the group
            // again.
            0
        }
    }

    /**
     * 将单个字符映射到0-7的分组
     */
    private fun charToGroup(c: Char): Int {
        // Digits map to 0-9 and letters to 10-35, ignoring case, before taking mod 8. For example,
        // '9' gives 1, and 'f' or 'F' gives 15 % 8 = 7. Any other character gives 0.
        return when (c) {
            in '0'..'9' -> (c - '0') % 8
            in 'a'..'z' -> (c - 'a' + 10) % 8
            in 'A'..'Z' -> (c - 'A' + 10) % 8
            else -> 0
        }
    }
}

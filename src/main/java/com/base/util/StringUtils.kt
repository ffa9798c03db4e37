/*
 * Gives null-tolerant string helpers: emptiness and blankness checks, comparison, reversal and
 * half-width to full-width conversion. Resource lookups go through DeviceIdStore's app context and
 * return an empty result when the id is not found. Null inputs are treated as empty and never
 * throw.
 */
package com.base.util

import android.content.res.Resources
import com.base.DeviceIdStore

/**
 * <p>字符串操作工具类</p>
 */
object StringUtils {
    /**
     * <p>字符序列是否为空（{@code null}) 或空字符串("")</p>
     * <pre>
     *  isEmpty(null)           --&gt; true
     *  isEmpty("")             --&gt; true
     *  isEmpty(" ")            --&gt; false
     *  isEmpty("bob")          --&gt; false
     *  isEmpty("  bob  ")      --&gt; false
     * </pre>
     *
     * @param cs 字符序列
     * @return 返回true当字符序列为（{@code null}）或长度为0
     */
    fun isEmpty(cs: CharSequence?): Boolean {
        return cs == null || cs.length == 0
    }

    /**
     * <p>检查字符序列是否（{@code null}）空 "" 或 空格 </p>.
     *
     *
     * <pre>
     *  isBlank(null)           --&gt; true
     *  isBlank("")             --&gt; true
     *  isBlank(" ")            --&gt; true
     *  isBlank("bob")          --&gt; false
     *  isBlank("  bob  ")      --&gt; false
     * </pre>
     *
     * @param str 待检查的字符序列
     * @return `true`  为空字符串
     */
    fun isBlank(str: String?): Boolean {
        // Trims characters with code <= 32 from both ends and checks whether anything remains. i
        // skips leading spaces. After the first non-space character, end moves back over trailing
        // ones. For "  bob ", i=2 and end=4, so "bob" remains and the result is false. For " \t",
        // i reaches 2, past end=1, so the result is true.
        if (str != null) {
            val strLen = str.length
            var i = 0
            var end = strLen - 1
            var startFound = false
            while (i <= end) {
                val index = if (startFound) end else i
                val isSpace = str[index].code <= 32
                if (!startFound) {
                    if (isSpace) {
                        i++
                    } else {
                        startFound = true
                    }
                } else {
                    if (!isSpace) {
                        break
                    }
                    end--
                }
            }
            return str.subSequence(i, end + 1).toString().isEmpty()
        }
        return true
    }

    /**
     * 获取字符串是否为空白
     */
    fun isWhitespace(s: String?): Boolean {
        if (s == null) {
            return true
        }

        s.forEach { c ->
            if (!Character.isWhitespace(c)) {
                return false
            }
        }

        return true
    }

    /**
     * 比较两个字符串
     */
    fun equals(cs1: CharSequence?, cs2: CharSequence?): Boolean {
        // In Kotlin == calls equals, so this covers two nulls and two equal objects of the same
        // type.
        if (cs1 == cs2) return true
        if (cs1 == null || cs2 == null) {
            return false
        }
        val length = cs1.length
        if (length != cs2.length) return false

        if (cs1 is String && cs2 is String) {
            return cs1 == cs2
        }

        // Mixed types are compared character by character, so "ab" equals a StringBuilder holding
        // "ab".
        for (i in 0 until length) {
            if (cs1[i] != cs2[i]) {
                return false
            }
        }

        return true
    }

    /**
     * 不区分大小写比较字符串
     */
    fun equalsIgnoreCase(str1: String?, str2: String?): Boolean {
        // Null equals only null.
        return if (str1 == null) str2 == null else str1.equals(str2, ignoreCase = true)
    }

    /**
     * 获取字符串长度
     */
    fun length(cs: CharSequence?): Int {
        return cs?.length ?: 0
    }

    /**
     * 反转字符串
     */
    fun reverse(s: String?): String {
        if (s == null) {
            return ""
        }

        val len = s.length
        if (len <= 1) {
            return s
        }

        // Swaps pairs from both ends up to the midpoint. On odd lengths the middle character
        // stays, so "abc" becomes "cba".
        val mid = len shr 1
        val chars = s.toCharArray()

        for (i in 0 until mid) {
            val c = chars[i]
            chars[i] = chars[len - i - 1]
            chars[len - i - 1] = c
        }

        return String(chars)
    }

    /**
     * 半角转全角
     */
    fun toSBC(input: String?): String {
        if (input.isNullOrEmpty()) {
            return ""
        }

        val c = input.toCharArray()
        for (i in c.indices) {
            // A space becomes code 12288. Codes 33-126 are shifted by 65248, so 'A' (65) becomes
            // 65313. All other characters are left unchanged.
            if (c[i].code == 32) {
                c[i] = 12288.toChar()
            } else if (c[i].code < 127 && c[i].code > 32) {
                c[i] = (c[i].code + 65248).toChar()
            }
        }

        return String(c)
    }

    /**
     * 通过资源id获取字符串
     */
    fun getStringRes(id: Int): String {
        // Only a missing resource is caught, and it yields "".
        return try {
            DeviceIdStore.getAppContext().resources.getString(id)
        } catch (exception: Resources.NotFoundException) {
            ""
        }
    }

    /**
     * 通过资源id获取字符串，支持参数
     */
    fun getFormattedString(id: Int, vararg formatArgs: Any): String {
        return try {
            // Only a missing resource is caught. Other exceptions, such as format errors from the
            // arguments, propagate.
            DeviceIdStore.getAppContext().getString(id, *formatArgs)
        } catch (exception: Resources.NotFoundException) {
            ""
        }
    }

    /**
     * 通过资源id获取String数组
     */
    fun getStringArray(id: Int): Array<String> {
        return try {
            DeviceIdStore.getAppContext().resources.getStringArray(id)
        } catch (exception: Resources.NotFoundException) {
            arrayOf()
        }
    }

    /**
     * 将字符串null转换为空，未null则返回原串
     */
    fun nullToEmpty(s: String?): String {
        return s ?: ""
    }
}

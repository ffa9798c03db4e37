/*
 * Returns the MD5 of the text as 32 hex characters: each of the 16 digest bytes becomes two
 * digits, with a leading zero below 0x10.
 */
package com.base.util

import java.security.MessageDigest

object SignUtils {
    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    fun sign(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

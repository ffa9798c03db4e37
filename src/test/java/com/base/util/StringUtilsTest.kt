/*
 * Pins StringUtils.isBlank: null and spaces-only strings are blank, while text padded with spaces,
 * non-Latin text included, is not.
 */
package com.base.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StringUtilsTest {

    @Test
    fun isBlankIsTrueOnlyForNullAndSpaces() {
        assertFalse(StringUtils.isBlank("bob"))
        assertFalse(StringUtils.isBlank("  西瓜 "))
        assertTrue(StringUtils.isBlank("   "))
        assertTrue(StringUtils.isBlank(null))
    }
}

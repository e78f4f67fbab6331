/*
 * Checks a cache bounded at 10 units where each value's size is its string length.
 */
package cn.renridor.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ByteBoundedImageCacheTest {
    @Test
    fun evictsTheLeastRecentlyUsedAndRefusesSizesOutsideTheBound() {
        val cache = ByteBoundedImageCache<String>(10) { it.length }
        cache.put("a", "aaaa")
        cache.put("b", "bbbb")
        // Reading a leaves b as the oldest entry, so adding c (4 + 4 + 4 = 12 > 10) evicts b.
        cache["a"]
        cache.put("c", "cccc")
        assertNull(cache["b"])
        assertEquals("aaaa", cache["a"])
        // A value of length 11 or of length 0 is not kept, and afterwards its key reads null.
        cache.put("a", "x".repeat(11))
        assertNull(cache["a"])
        cache.put("c", "")
        assertNull(cache["c"])
    }
}

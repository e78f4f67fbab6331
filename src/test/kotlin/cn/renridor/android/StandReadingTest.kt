/*
 * Tests StandReading.decode on hand-built 20-byte frames: which frames it turns down, and when a
 * decoded reading may be saved.
 */
package cn.renridor.android

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StandReadingTest {
    /**
     * Lays a frame out little-endian: byte 0 is set to 1, flags go at byte 1, the error code at
     * byte 3, a 32-bit sequence at 4, and the perch, tray and weight floats at 8, 12 and 16; byte
     * 2 stays zero.
     */
    private fun frame(flags: Int, perch: Float, tray: Float, weight: Float, error: Int = 0, sequence: Int = 7) =
        ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).apply {
            put(0, 1); put(1, flags.toByte()); put(3, error.toByte()); putInt(4, sequence)
            putFloat(8, perch); putFloat(12, tray); putFloat(16, weight)
        }.array()

    @Test
    fun decodesTheLittleEndianLayoutAndTheSavingRule() {
        val reading = StandReading.decode(frame(0x3f, 90.5f, 12f, 88.25f, sequence = -1))!!
        assertEquals(90.5f, reading.perch)
        assertEquals(12f, reading.tray)
        assertEquals(88.25f, reading.weight)
        // The sequence -1 written into the frame is read back unsigned, as 0xffffffff.
        assertEquals(0xffffffffL, reading.sequence)
        assertTrue(reading.canSave)
        // Saving is refused with a non-zero error, with flag 0x08 cleared (0x37), and with a
        // weight of 0.5.
        assertFalse(StandReading.decode(frame(0x3f, 90.5f, 12f, 88.25f, error = 3))!!.canSave)
        assertFalse(StandReading.decode(frame(0x37, 90.5f, 12f, 88.25f))!!.canSave)
        assertFalse(StandReading.decode(frame(0x3f, 90.5f, 12f, 0.5f))!!.canSave)
    }

    @Test
    fun refusesOtherFramesAndNonFiniteTouchedValues() {
        // A 19-byte frame and a first byte of 2 are both turned down.
        assertNull(StandReading.decode(frame(0x3f, 1f, 1f, 1f).copyOf(19)))
        assertNull(StandReading.decode(frame(0x3f, 1f, 1f, 1f).also { it[0] = 2 }))
        assertNull(StandReading.decode(frame(0x30, Float.NaN, 1f, 1f)))
        assertNull(StandReading.decode(frame(0x90, 1f, Float.POSITIVE_INFINITY, 1f)))
        assertNull(StandReading.decode(frame(0x30, 1f, 1f, Float.NaN)))
        // Without 0x10 nothing is touched, so non-finite values pass through undecided.
        assertFalse(StandReading.decode(frame(0x01, Float.NaN, Float.NaN, Float.NaN))!!.current)
    }
}

/*
 * Decodes 20-byte little-endian stand packets into readings whose flag bits decide saving.
 */
package cn.renridor.android

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class StandReading(
    val flags: Int,
    val weight: Float,
    val perch: Float,
    val tray: Float,
    val received: Long = System.currentTimeMillis(),
    val errorCode: Int = 0,
    val sequence: Long = 0,
) {
    val current: Boolean
        get() = System.currentTimeMillis() - received < 3000 && flags and 0x10 != 0
    val authorized: Boolean
        get() = flags and 1 != 0
    val stable: Boolean
        get() = flags and 8 != 0
    /**
     * Also needs flags 2, 4 and 0x20, no error code, and a weight of 1 to 3000.
     */
    val canSave: Boolean
        get() = current && errorCode == 0 && authorized && stable &&
            flags and 2 != 0 && flags and 4 != 0 &&
            flags and 0x20 != 0 && weight in 1f..3000f

    companion object {
        fun decode(bytes: ByteArray): StandReading? {
            // Byte 0 must be 1, byte 1 holds flags, byte 3 the error code, bytes 4–7 the sequence,
            // and floats at 8, 12 and 16.
            if (bytes.size != 20 || bytes[0] != 1.toByte()) return null
            val value = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            val perch = value.getFloat(8)
            val tray = value.getFloat(12)
            val weight = value.getFloat(16)
            val flags = bytes[1].toInt() and 0xff
            if (flags and 0x10 != 0) {
                // With 0x10 set, tray (if 0x80) or perch must be finite, and weight too when 0x20
                // is set.
                val touchedWeight = if (flags and 0x80 != 0) tray else perch
                if (touchedWeight.isInfinite() || touchedWeight.isNaN() ||
                    flags and 0x20 != 0 && (weight.isInfinite() || weight.isNaN())) return null
            }
            return StandReading(
                flags = flags,
                weight = weight,
                perch = perch,
                tray = tray,
                errorCode = bytes[3].toInt() and 0xff,
                sequence = value.getInt(4).toLong() and 0xffffffffL,
            )
        }
    }
}

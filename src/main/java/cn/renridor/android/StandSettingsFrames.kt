/*
 * Splits a payload into 20-byte frames and reassembles it. A start frame carries the length and
 * CRC32, each data frame carries a 16-bit offset and up to 14 bytes, and an end frame closes the
 * transfer. Receiver must first be reset with a nonzero id; it then accepts only matching frames,
 * checks order, timing and checksum, and stays failed until the next reset.
 */
package cn.renridor.android

import java.util.zip.CRC32

object StandSettingsFrames {
    /**
     * Payloads must be shorter than this, so at most 1535 bytes, on both sides.
     */
    const val capacity = 1536

    fun encode(id: Int, body: ByteArray, opcode: Int = 0x10): List<ByteArray> {
        require(id in 1..0xffff && body.isNotEmpty() && body.size < capacity)
        val crc = CRC32().apply { update(body) }.value
        // Every frame holds opcode, type and the little-endian id in bytes 0 to 3; the remaining
        // bytes stay zero unless filled.
        fun header(type: Int) = ByteArray(20).apply {
            this[0] = opcode.toByte(); this[1] = type.toByte()
            this[2] = id.toByte(); this[3] = (id ushr 8).toByte()
        }
        val out = mutableListOf<ByteArray>()
        out += header(0).also { frame ->
            frame[4] = body.size.toByte(); frame[5] = (body.size ushr 8).toByte()
            for (i in 0 until 4) frame[6 + i] = (crc ushr (8 * i)).toByte()
        }
        // A 30-byte body gives data frames at offsets 0, 14 and 28, the last holding 2 bytes, so
        // five frames in all.
        for (offset in body.indices step 14) out += header(1).also { frame ->
            frame[4] = offset.toByte(); frame[5] = (offset ushr 8).toByte()
            body.copyInto(frame, 6, offset, minOf(offset + 14, body.size))
        }
        out += header(2)
        return out
    }

    class Receiver {
        private var expected = 0
        private var bytes = ByteArray(0)
        private var count = 0
        private var checksum = 0L
        private var last = 0L
        var failed = false
            private set

        fun reset(id: Int = 0) {
            expected = id; bytes = ByteArray(0); count = 0; checksum = 0; last = 0; failed = false
        }

        private fun u16(frame: ByteArray, offset: Int) =
            (frame[offset].toInt() and 0xff) or ((frame[offset + 1].toInt() and 0xff) shl 8)

        fun accept(frame: ByteArray, now: Long): ByteArray? {
            // Frames of another size, opcode or id, or frames arriving before reset(id), are
            // ignored without marking failure.
            if (frame.size != 20 || frame[0].toInt() != 0x0c || expected == 0 || u16(frame, 2) != expected) return null
            fun fail(): ByteArray? { failed = true; return null }
            if (failed) return null
            when (frame[1].toInt()) {
                0 -> {
                    val total = u16(frame, 4)
                    if (total !in 1 until capacity) return fail()
                    // A new start frame discards any partial payload and restarts the count.
                    bytes = ByteArray(total); count = 0; checksum = 0; last = now
                    for (i in 0 until 4) checksum = checksum or ((frame[6 + i].toLong() and 0xff) shl 8 * i)
                }
                1 -> {
                    // 10_000 is in the units of now, measured from the last accepted frame.
                    if (bytes.isEmpty() || now - last > 10_000) return fail()
                    val start = u16(frame, 4)
                    val length = minOf(14, bytes.size - start)
                    // A gap or an offset past the end fails; an offset below count is a resend
                    // that must match the held bytes, so with 28 of 30 received, offset 14 is
                    // compared and offset 28 appends 2 bytes.
                    if (start > count || length <= 0) return fail()
                    if (start < count) {
                        if (start + length > count) return fail()
                        for (i in 0 until length) if (bytes[start + i] != frame[6 + i]) return fail()
                    } else {
                        frame.copyInto(bytes, start, 6, 6 + length)
                        count += length
                    }
                    last = now
                }
                2 -> {
                    if (bytes.isEmpty() || now - last > 10_000 || count != bytes.size) return fail()
                    val actual = CRC32().apply { update(bytes) }.value
                    if (actual != checksum) return fail()
                    // The reset clears expected, so later frames are ignored until reset(id) is
                    // called again.
                    return bytes.copyOf().also { reset() }
                }
                else -> return fail()
            }
            return null
        }
    }
}

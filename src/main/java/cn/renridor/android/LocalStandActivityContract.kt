/*
 * Pure checks over 64-byte status packets: which pages work offline, whether a packet supports and
 * reports a hold, which preset or feed operation applies, and whether a weight may be saved, plus
 * SHA-256 storage keys. Only the two nested classes keep state, and callers drive them through
 * reset and reject, or through attemptingStart, confirmedEnd and shouldEnd.
 */
package cn.renridor.android

import java.security.MessageDigest

internal object LocalStandActivityContract {
    const val DEVICE_INFORMATION = "information"

    fun supportsOfflinePage(page: String): Boolean =
        page in setOf(
            "overview",
            "ble",
            "feeding",
            "settings",
            DEVICE_INFORMATION,
            "weight",
            "updates",
        )

    fun supports(packet: ByteArray?): Boolean =
        packet?.let {
            // A null packet or any other length ends as false through the == true comparison.
            it.size == 64 && it[0].toInt() == 1 && it[1].toInt() and 1 != 0 && it[63].toInt() and 1 != 0
        } == true

    fun held(packet: ByteArray?): Boolean =
        supports(packet) && (packet!![63].toInt() and 2) != 0

    fun preset(packet: ByteArray?, op: Int): Int? =
        packet?.takeIf {
            // Unlike supports, byte 63 is ignored here, and byte 45 must equal 1.
            it.size == 64 && it[0].toInt() == 1 && it[1].toInt() and 1 != 0 && it[45].toInt() == 1
        }?.let {
            // Op 8 reads byte 51 and op 9 reads byte 57; a value outside 0..3 or 0..4, or any
            // other op, gives null.
            when (op) {
                8 -> it[51].toInt().takeIf { value -> value in 0..3 }
                9 -> it[57].toInt().takeIf { value -> value in 0..4 }
                else -> null
            }
        }

    fun safeFeedOperation(packet: ByteArray?, pending: Boolean): Int? {
        val bytes = packet?.takeIf { it.size == 64 && it[0].toInt() == 1 } ?: return null
        val state = bytes[1].toInt()
        // Example: state 0x11 passes these checks, while 0x51 fails on 0x40, and 0x01 fails
        // because neither 0x10 nor 0x80 is set.
        if (pending || state and 1 == 0 || state and 0x40 != 0 || state and 0x90 == 0 || held(bytes)) return null
        // Supported packets get op 11; others get op 3 only if bit 0x02 is clear.
        return if (supports(bytes)) 11 else if (state and 2 == 0) 3 else null
    }

    // Keys are "v2|" followed by the hex SHA-256 digest of the joined fields.
    fun historyKey(endpoint: String?, owner: Int, terminal: Int, hardware: String): String? {
        if (endpoint.isNullOrBlank() || owner <= 0 || terminal < 0 || !hardware.matches(Regex("stand-s3-[0-9a-f]{2,12}"))) return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$endpoint|$owner|$terminal|$hardware".toByteArray(Charsets.UTF_8))
        return "v2|" + digest.joinToString("") { "%02x".format(it) }
    }

    fun shelfKey(endpoint: String?, owner: Int): String? {
        if (endpoint.isNullOrBlank() || owner <= 0) return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$endpoint|$owner".toByteArray(Charsets.UTF_8))
        return "v2|" + digest.joinToString("") { "%02x".format(it) }
    }

    fun keepUnconfirmedFeed(error: Exception): Boolean =
        error !is LocalStandNotSent && !(error is LocalStandRejected && error.status in setOf(400, 403))

    fun canSaveWeight(
        packet: ByteArray?,
        linked: Boolean,
        holdConfirmed: Boolean,
        grams: Double?,
        samples: List<Double>,
    ): Boolean {
        // Mask 5 needs bit 0x01 set and bit 0x04 clear; supported packets also need a confirmed
        // and reported hold.
        if (!linked || packet == null || packet.size != 64 || packet[0].toInt() != 1 || packet[1].toInt() and 5 != 1 || (supports(packet) && (!holdConfirmed || !held(packet)))) return false
        // The reading must equal the last of exactly three samples.
        grams?.takeIf { samples.size == 3 && it == samples.last() } ?: return false
        // Example: 250.0, 250.3, 250.4 passes, while 250.0, 250.6, 250.6 fails with a span of 0.6.
        return samples.all { it in 1.0..3000.0 } && samples.max() - samples.min() <= 0.5
    }

    /**
     * Byte 21 must advance by exactly one, with 127 wrapping to -128 through toByte.
     */
    fun isSavedWifi(current: ByteArray, previous: ByteArray): Boolean =
        current.size == 64 && previous.size == 64 && current[0].toInt() == 1 && previous[0].toInt() == 1 && current[21] == (previous[21] + 1).toByte() && current[27].toInt() == 2

    class WeighPreparation(private val maxAttempts: Int = 5) {
        private var rejected = 0
        var message = ""
            private set
        val retryable: Boolean
            get() = rejected < maxAttempts

        fun reset() {
            rejected = 0
            message = ""
        }

        fun reject(status: Int, detail: String) {
            // Any status other than 409 uses up all attempts at once, so retryable turns false.
            rejected = if (status == 409) rejected + 1 else maxAttempts
            message = if (status == 409) {
                if (retryable) "站架正忙，正在重新准备称重…" else "站架仍忙，请等待当前操作结束后重新准备称重。"
            } else {
                detail
            }
        }
    }

    class WeighLease {
        var possiblyWritten = false
            private set

        fun attemptingStart() {
            possiblyWritten = true
        }

        fun confirmedEnd() {
            possiblyWritten = false
        }

        fun shouldEnd(page: String): Boolean = page != "ble" && possiblyWritten
    }
}

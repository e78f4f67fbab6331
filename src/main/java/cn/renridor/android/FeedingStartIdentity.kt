/*
 * Builds an identity for a feeding-start request. Its 16-hex-digit nonce holds 8 random digits and
 * then 8 encoding issuedAt, so fromDraft can recover the time from a saved feed1. key.
 */
package cn.renridor.android

import java.util.UUID

class FeedingStartIdentity private constructor(
    val nonce: String,
    val issuedAt: Long,
) {
    companion object {
        fun create(
            issuedAt: Long = minOf(System.currentTimeMillis() / 1000, 0xFFFF_FFFFL).coerceAtLeast(0L),
            random: Int = (UUID.randomUUID().mostSignificantBits ushr 32).toInt(),
        ): FeedingStartIdentity {
            // Each value is written as four bytes, low byte first; issuedAt is clamped to fit.
            // Example: issuedAt 0x01020304 gives 04030201.
            val nonce = (0..3).joinToString("") { "%02x".format((random ushr (it * 8)) and 0xFF) } +
                (0..3).joinToString("") { "%02x".format((issuedAt ushr (it * 8)) and 0xFF) }
            return FeedingStartIdentity(nonce, issuedAt)
        }

        fun fromDraft(key: String): FeedingStartIdentity? {
            if (!Regex("feed1\\.[0-9a-f]{16}").matches(key)) return null
            val nonce = key.removePrefix("feed1.")
            // Reversing the byte pairs undoes that order, so 04030201 reads back as 0x01020304.
            // Keys with the feed_ prefix return null.
            val at = nonce.substring(8).chunked(2).reversed()
                .joinToString("").toLong(16)
            return FeedingStartIdentity(nonce, at)
        }
    }

    fun requestKey(shared: Boolean): String = "${if (shared) "feed1." else "feed_"}$nonce"
}

/*
 * Records the nonce, day and time of the last successful load. isFresh is true only when both
 * nonce and day match that load and it is under a minute old, and it stays false until markSuccess
 * has been called.
 */
package cn.renridor.android

class HomeRefreshGate {
    private var loadedAt: Long? = null
    private var loadedNonce: Int? = null
    private var loadedDay: String? = null

    fun isFresh(nonce: Int, day: String, now: Long): Boolean =
        loadedAt?.let { previous ->
            val sameContext = loadedNonce == nonce && loadedDay == day
            // A now earlier than the stored time falls outside the range and counts as stale. For
            // example, 59,999 ms after the load is fresh, and 60,000 ms is not.
            sameContext && now - previous in 0 until 60_000L
        } ?: false

    fun markSuccess(nonce: Int, day: String, now: Long) {
        loadedNonce = nonce
        loadedDay = day
        loadedAt = now
    }
}

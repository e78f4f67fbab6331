/*
 * Polls read up to 50 times, calling pause(100) between tries (100 ms by default), until a fresh
 * reading confirms local weighing in the given mode; otherwise it throws.
 */
package cn.renridor.android

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

// Bit 0x02 must be set, and bit 0x80 must be set exactly when the requested mode is "tray".
internal fun StandReading.localWeighingConfirmed(mode: String): Boolean =
    current && authorized && errorCode == 0 &&
        flags and 0x02 != 0 && (flags and 0x80 != 0) == (mode == "tray")

internal suspend fun awaitLocalStandWeighing(
    previousSequence: Long?,
    mode: String,
    read: () -> StandReading?,
    pause: suspend (Long) -> Unit = { delay(it) }
) {
    repeat(50) {
        currentCoroutineContext().ensureActive()
        val reading = read()
        // A reading whose sequence equals previousSequence is stale and skipped.
        if (reading != null && reading.current && reading.authorized &&
            (previousSequence == null || reading.sequence != previousSequence)
        ) {
            // A fresh reading with a nonzero error code fails at once rather than polling on.
            check(reading.errorCode == 0) {
                "设备未确认开始称重，请重试"
            }
            if (reading.localWeighingConfirmed(mode)) return
        }
        pause(100)
    }
    error("设备未确认开始称重，请重试")
}

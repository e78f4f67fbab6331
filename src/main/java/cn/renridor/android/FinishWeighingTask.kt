package cn.renridor.android

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

// Ends the weighing task on the stand and, when requested, waits for the stand to report
// that rewards are enabled again before confirming them locally. The connection is closed
// afterwards as long as no newer connection has started.
suspend fun finishWeighingTask(
    restoreRewards: Boolean,
    generation: Int,
    bluetooth: AndroidDeviceBluetooth
) {
    try {
        withTimeout(20_000) {
            val started = System.currentTimeMillis()
            finishStandWeighing(
                { bluetooth.command(3) },
                {
                    // Checked on every read, so a dropped or replaced connection fails at once
                    // instead of waiting out the timeout.
                    if (generation != bluetooth.epoch || !bluetooth.connected) {
                        error("蓝牙已断开，等待站架确认结束称重")
                    }
                    bluetooth.acceptReading(bluetooth.read(3))
                    bluetooth.reading
                }
            )
            if (!restoreRewards) return@withTimeout
            // Waits for a status stamped after this call began, so an enabled flag left over from
            // earlier does not count.
            while (
                bluetooth.metadata.optLong("statusAt") <= started ||
                !bluetooth.metadata.optBoolean("enabled")
            ) {
                if (generation != bluetooth.epoch || !bluetooth.connected) {
                    error("蓝牙已断开，请刷新设备状态")
                }
                delay(100)
            }
            ScalePageRewards.confirmLocal(
                "${bluetooth.user}:${bluetooth.id}", true,
                bluetooth.metadata.optLong("revision")
            )
        }
    } catch (error: TimeoutCancellationException) {
        // Turns the 20-second timeout into an ordinary failure whose message names the step that
        // stalled.
        throw IllegalStateException(
            if (restoreRewards) "尚未确认自动奖励恢复，请检查站架状态后刷新"
            else "设备尚未确认结束称重",
            error
        )
    } finally {
        // When a newer connection has started, it owns the link, so the link is left open.
        if (generation == bluetooth.epoch) {
            bluetooth.weighingExit = null
            bluetooth.close()
        }
    }
}

package cn.renridor.android

import java.util.UUID

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withTimeout

// Waits up to five seconds for the reply to the given operation and characteristic; replies to
// anything else are skipped.
private const val STAND_GATT_REPLY_TIMEOUT_MILLIS = 5_000L

internal suspend fun awaitStandGattReply(
    replies: ReceiveChannel<StandGattReply>,
    operation: StandGattOperation,
    characteristic: UUID,
): StandGattReply =
    withTimeout(STAND_GATT_REPLY_TIMEOUT_MILLIS) {
        // Non-matching replies are consumed and lost to later waiters. If no match comes in time,
        // TimeoutCancellationException is thrown.
        var reply = replies.receive()
        while (reply.operation != operation || reply.characteristic != characteristic) {
            reply = replies.receive()
        }
        reply
    }

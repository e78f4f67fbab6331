/*
 * Holds one GATT callback result; bytes default to empty when none arrive.
 */
package cn.renridor.android

import java.util.UUID

internal data class StandGattReply(
    val operation: StandGattOperation,
    val characteristic: UUID,
    val status: Int,
    val bytes: ByteArray = ByteArray(0),
)

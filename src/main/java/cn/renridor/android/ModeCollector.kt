/*
 * Writes each emitted Int into a Compose state as a HomeMode.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ModeCollector(private val mode: MutableState<HomeMode>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The value is used as an ordinal, so a value outside HomeMode.entries throws
        // IndexOutOfBoundsException.
        mode.value = HomeMode.entries[value]
    }
}

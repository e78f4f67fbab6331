/*
 * Mirrors a caller-owned boolean state as a checked control in a lazy-list row; each toggle writes
 * the new value back, so the owner of the state sees it.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NestRemovalDayItem(
    private val onNestRemovalDay: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        NestRemovalReminderTiming(
            checked = onNestRemovalDay.value,
            onCheckedChange = { onNestRemovalDay.value = it },
        )
    }
}

/*
 * Binds a health-status selector in a lazy list item to a shared string that the save item also
 * receives.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class EditParrotHealthStatusItem(
    private val healthStatus: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        HealthStatusSelector(
            selected = healthStatus.value,
            onSelect = remember { { next -> healthStatus.value = next } },
        )
    }
}

/*
 * A lazy-list button that only opens the nest-removal confirmation by setting
 * showNestRemovalConfirm. It is disabled while removingNest is true, so a removal already in
 * progress cannot be requested again.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class RecordNestRemovalButton(
    private val removingNest: MutableState<Boolean>,
    private val showNestRemovalConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TextButton(
            onClick = remember { { showNestRemovalConfirm.value = true } },
            enabled = !removingNest.value,
        ) {
            Text("申请拆除鸟窝")
        }
    }
}

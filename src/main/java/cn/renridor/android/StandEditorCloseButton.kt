/*
 * A cancel text button that closes the plan editor by clearing planEditor, and is disabled while
 * busy so the editor stays open during a save.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class StandEditorCloseButton(
    private val planEditor: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = remember { { planEditor.value = false } }, enabled = !busy.value, content = { Text("取消") })
    }
}

/*
 * Binds a multiline text input in a lazy-list row to the caller's notes state, with each edit
 * replacing the stored text.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class NotesItem(
    private val notes: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        EditRecordMultilineInput(
            label = "备注",
            value = notes.value,
            placeholder = "补充记录说明",
            minHeight = 110.dp,
            onValueChange = { notes.value = it },
        )
    }
}

/*
 * Renders the record-edit overlay's description row as a multiline input bound to the shared
 * description state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class EditRecordOverlayDescriptionItem(
    private val descriptionText: MutableState<String>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        EditRecordMultilineInput("\u63cf\u8ff0", descriptionText.value, "\u4f8b\u5982 \u66f4\u6362\u996e\u7528\u6c34\u5e76\u6e05\u7406\u7b3c\u5e95", 100.dp) {
            descriptionText.value = it
        }
    }
}

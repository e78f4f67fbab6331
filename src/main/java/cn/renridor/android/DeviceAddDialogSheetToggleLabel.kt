/*
 * Labels the add sheet's height toggle from a shared flag: the collapse text while expanded, the
 * expand text otherwise.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The add sheet's height toggle. */
@Composable
internal fun DeviceAddDialogSheetToggleLabel(sheetExpanded: MutableState<Boolean>) {
    Text(if (sheetExpanded.value) "收起" else "展开")
}

package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** 多行输入框，至少 [minHeight] 高。 */
@Composable
internal fun EditRecordMultilineInput(label: String, value: String, placeholder: String, minHeight: Dp, onValueChange: (String) -> Unit) {
    AddRecordMiniTextInput(label, value, placeholder, singleLine = false, modifier = Modifier.fillMaxWidth().heightIn(min = minHeight), onValueChange = onValueChange)
}

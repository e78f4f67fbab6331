/*
 * Forwards to SmartHomeTextInput with placeholder passed before value; the keyboard type defaults
 * to plain text.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

/** 带标签的单行输入框。 */
@Composable
internal fun AppTextInput(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    SmartHomeTextInput(label, placeholder, value, keyboardType, onValueChange = onValueChange)
}

/*
 * Forwards the label, placeholder, value and change callback unchanged to SmartHomeTextInput,
 * adding no logic of its own.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

/** 团队与孵化表单的文本输入框。 */
@Composable
internal fun TeamTextInput(label: String, placeholder: String, value: String, onValueChange: (String) -> Unit) {
    SmartHomeTextInput(label, placeholder, value, onValueChange = onValueChange)
}

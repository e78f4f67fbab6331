package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

/** 添加鹦鹉表单的单行输入框。 */
@Composable
internal fun AddParrotTextInput(label: String, value: String, placeholder: String, keyboardType: KeyboardType, onValueChange: (String) -> Unit) {
    AppTextInput(label, value, placeholder, keyboardType, onValueChange)
}

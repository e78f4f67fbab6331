/*
 * Shows the binding button's label, which switches to a busy "checking" text while bindingBusy is
 * true and otherwise offers to fetch a binding code again.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.BindingButtonText(bindingBusy: MutableState<Boolean>) {
    Text(
        text = if (bindingBusy.value) "正在检查绑定…" else "重新获取绑定码",
        style = MaterialTheme.typography.labelMedium
    )
}

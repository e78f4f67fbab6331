/*
 * Draws the form title, 编辑记录 when editing and 记一笔 otherwise, with a close mark pushed to the right
 * edge by a weighted spacer.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 记账表单标题；保存中不能关闭。 */
@Composable
internal fun AddExpenseHeader(isEditing: Boolean, onDismiss: () -> Unit, isSubmitting: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(if (isEditing) "编辑记录" else "记一笔", color = PkTheme.primaryText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        Text(
            "✕",
            Modifier.appClickable(enabled = !isSubmitting.value, onClick = onDismiss).padding(8.dp),
            color = PkTheme.secondaryText,
            fontSize = 18.sp,
        )
    }
}

/*
 * Renders a stateless dialog body for entering one name: a bold title, a single text input, and
 * cancel and confirm actions. The caller owns the text and the submitting flag, and gets edits
 * through onChange and the user's choice through onDismiss or onConfirm.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ManagementTextDialogContent(
    title: String,
    placeholder: String,
    value: String,
    onChange: (String) -> Unit,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(title, color = PkTheme.primaryText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The input's label is fixed as 名称 (name); only the placeholder changes from caller to
        // caller.
        SmartHomeTextInput(
            label = "名称",
            placeholder = placeholder,
            value = value,
            onValueChange = { onChange(it) }
        )
        // End arrangement pushes both actions toward the row's end, with cancel placed before
        // confirm.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While isSubmitting is true both actions ignore taps, so neither cancel nor a
            // repeated confirm can fire during a submission.
            Text(
                "取消",
                modifier = Modifier
                    .padding(12.dp)
                    .appClickable(enabled = !isSubmitting, onClick = onDismiss),
                color = PkTheme.secondaryText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "确定",
                modifier = Modifier
                    .padding(12.dp)
                    .appClickable(enabled = !isSubmitting, onClick = onConfirm),
                color = PkTheme.primaryGreen,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

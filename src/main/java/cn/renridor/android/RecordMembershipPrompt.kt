package cn.renridor.android

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** 需要开通会员时的提示。 */
@Composable
internal fun RecordMembershipPrompt(shown: MutableState<Boolean>, text: String) {
    if (!shown.value) return
    AlertDialog(
        onDismissRequest = { shown.value = false },
        confirmButton = { TextButton(onClick = { shown.value = false }) { Text("知道了", color = PkTheme.primaryGreen) } },
        title = { Text("需要开通会员") },
        text = { Text(text) },
        containerColor = Color.White,
    )
}

/*
 * Shows a device number as selectable text inside the caller's row and, when the number is not
 * blank, adds an icon button that puts it on the system clipboard. The copied flag belongs to the
 * caller. This class only sets it to true, and both the icon and its content description follow
 * its value.
 */
package cn.renridor.android

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Selectable device number with a button that copies it to the clipboard.
internal class StandInformationRowContent(
    private val identifier: String,
    private val context: Context,
    private val copied: MutableState<Boolean>,
) {
    @Composable
    fun invoke(
        rowScope: RowScope,
    ) {
        // Weight 2 without fill lets the text shrink beside the button without stretching to take
        // the spare width; a blank number is shown as a dash.
        SelectionContainer(content = {
            Text(
                text = identifier.ifBlank { "—" },
                color = standText,
                fontSize = 14.sp,
            )
        }, modifier = with(rowScope) { Modifier.weight(2f, false) })
        // Returning here means a blank number shows only the dash, with no copy button.
        if (identifier.isBlank()) return
        // The click handler is remembered and rebuilt only when the context, the number or the
        // copied state object changes.
        val onClick: () -> Unit = remember(context, identifier, copied) {
            {
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip carries the number as plain text under a fixed label.
                cm.setPrimaryClip(ClipData.newPlainText("设备编号", identifier))
                // Nothing here sets the flag back to false, so the check icon stays until the
                // caller resets it.
                copied.value = true
            }
        }
        IconButton(onClick = onClick) {
            Icon(
                painter = painterResource(if (copied.value) R.drawable.checkbox_circle_fill else R.drawable.ic_copy_outline),
                contentDescription = if (copied.value) "设备编号已复制" else "复制设备编号",
                modifier = Modifier.size(22.dp),
                tint = standGreen,
            )
        }
    }
}

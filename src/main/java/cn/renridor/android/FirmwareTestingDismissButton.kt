/*
 * Renders the cancel button of the firmware testing dialog; a tap only clears open and sends no
 * request.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Closes the firmware testing dialog without leaving. */
@Composable
internal fun FirmwareTestingDismissButton(open: MutableState<Boolean>) {
    TextButton({ open.value = false }) { Text("取消") }
}

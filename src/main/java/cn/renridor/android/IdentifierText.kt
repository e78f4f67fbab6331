/*
 * Renders an identifier as small stand-colored text, showing a dash when it is blank.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
private fun IdentifierText(identifier: String) {
    Text(identifier.ifBlank { "—" }, color = standText, fontSize = 12.sp)
}

package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The line between two rows of a settings card, indented past the icon. */
@Composable
internal fun ProfileSettingsDivider() {
    HorizontalDivider(Modifier.padding(start = 52.dp), thickness = 1.dp, color = PkTheme.border)
}

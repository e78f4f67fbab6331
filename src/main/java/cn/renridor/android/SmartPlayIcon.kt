package cn.renridor.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The mark of a smart device found nearby. */
@Composable
internal fun SmartPlayIcon(modifier: Modifier) {
    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = modifier, tint = standGreen)
}

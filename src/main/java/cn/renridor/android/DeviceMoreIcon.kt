package cn.renridor.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import org.json.JSONObject

/** The ⋮ that opens the menu of a listed device. */
@Composable
internal fun DeviceMoreIcon(device: JSONObject) {
    Icon(Icons.Default.MoreVert, contentDescription = "更多", tint = standMuted)
}

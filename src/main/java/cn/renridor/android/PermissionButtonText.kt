/*
 * Button label that reads the permission state: "重新连接" (reconnect) once permission is granted,
 * otherwise "允许蓝牙访问" (allow Bluetooth access).
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PermissionButtonText(
    private val permissionGranted: MutableState<Boolean>,
) {
@Composable
    operator fun invoke(
        textButton: RowScope,
    ) {
Text(
                if (permissionGranted.localStandDetailPermissionGranted()) "重新连接" else "允许蓝牙访问",
            )
    }
}

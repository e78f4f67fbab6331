package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The firmware page's refresh label: the progress while an update runs, else a check for updates. */
@Composable
internal fun DeviceDetailButtonLabel(pending: Boolean) {
    Text(if (pending) "刷新进度" else "检查更新")
}

package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The firmware page's update button: again after a failed update. */
@Composable
internal fun DeviceDetailPrimaryLabel(failed: Boolean) {
    Text(if (failed) "重新更新" else "立即更新")
}

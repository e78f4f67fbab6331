package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Ends the local stand's setup, with its Wi-Fi saved or without it. */
@Composable
internal fun DeviceAddDialogFinishLabel(savedWifiHardware: MutableState<String>) {
    Text(if (savedWifiHardware.value.isBlank()) "暂不连接 Wi-Fi，先在本机使用" else "完成")
}

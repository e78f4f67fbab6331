package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** The hotspot page's continue button: a recovery only confirms the network is back. */
@Composable
internal fun DeviceAddDialogHotspotSubmitLabel(recovery: JSONObject?, busy: MutableState<Boolean>) {
    Text(if (busy.value) "正在确认…" else if (recovery != null) "网络已恢复，继续" else "我已联网，继续添加")
}

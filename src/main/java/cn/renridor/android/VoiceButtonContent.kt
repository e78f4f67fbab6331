/*
 * Shows "重新生成" when the material's voiceReady flag is true, otherwise "生成语音"; a missing flag
 * counts as false.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.json.JSONObject

@Composable
internal fun RowScope.VoiceButtonContent(m: JSONObject) {
    Text(if (m.optBoolean("voiceReady")) "重新生成" else "生成语音")
}

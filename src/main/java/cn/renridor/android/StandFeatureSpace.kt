package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * The stand's feature cards, two a row; a tap opens the card's page. Voice reminders and the
 * assistant show for a stand with the voice capability (terminal first, then source), speaking
 * practice only where canView allows. While busy the cards are dimmed and do nothing.
 */
@Composable
internal fun StandFeatureSpace(
    terminal: JSONObject,
    source: JSONObject,
    canView: Boolean,
    busy: Boolean,
    navigate: (String) -> Unit,
) {
    val voice = DeviceProtocol.standVoiceAvailable(terminal, source)
    val cards = listOfNotNull(
        Triple("feeding", "喂食", R.drawable.stand_ui_feeding),
        Triple("ble", "称重", R.drawable.stand_ui_weighing),
        Triple("weight", "自动体重", R.drawable.stand_ui_auto_weight),
        Triple("settings", "照护设置", R.drawable.stand_ui_hero),
        Triple("voice", "语音提醒", R.drawable.stand_ui_voice).takeIf { voice },
        Triple("assistant", "小智助手", R.drawable.stand_ui_assistant).takeIf { voice },
        Triple("companion", "学说话陪练", R.drawable.stand_ui_voice).takeIf { voice && canView },
        Triple("updates", "固件更新", R.drawable.stand_ui_update),
        Triple("information", "设备信息", R.drawable.stand_ui_weighing_bird),
    )
    Column(Modifier.alpha(if (busy) 0.5f else 1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        cards.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { (page, title, image) ->
                    Row(
                        Modifier
                            .weight(1f)
                            .background(Color.White, RoundedCornerShape(18.dp))
                            .clickable(enabled = !busy) { navigate(page) }
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        DeviceImage(image, size = 36, modifier = Modifier.size(36.dp))
                        Text(title, Modifier.padding(start = 10.dp), color = standText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/*
 * Shows a greeting, the parrot and incubating-egg counts, and the weather icon, temperature, city
 * and description, all taken from the values passed in.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** 首页欢迎卡片：问候、鹦鹉与孵化中的蛋的数量、当前天气。 */
@Composable
internal fun HomeWelcomeCard(
    currentUser: AppUser?,
    parrots: List<ParrotSummary>,
    incubatingEggCount: Int?,
    currentWeather: CurrentWeatherPayload,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                // With no user, the greeting falls back to a generic name.
                Text("你好，${currentUser?.displayName ?: "鹦鹉管家用户"}", color = PkTheme.primaryText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                // A null egg count shows as 0.
                Text("共 ${parrots.size} 只鹦鹉 · 孵化中 ${incubatingEggCount ?: 0} 枚蛋", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
            HomeWeatherIcon(currentWeather.icon)
            Column(horizontalAlignment = Alignment.End) {
                // The temperature is rounded to the nearest degree, so 23.5 shows "24°C"; null
                // shows "--°C".
                Text(currentWeather.temperature?.let { "${it.roundToInt()}°C" } ?: "--°C", color = PkTheme.primaryText, fontSize = 18.sp)
                Text("${currentWeather.city} · ${currentWeather.description}", color = PkTheme.secondaryText, fontSize = 12.sp)
            }
        }
    }
}

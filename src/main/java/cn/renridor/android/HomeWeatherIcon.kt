/*
 * Maps a weather icon name to a kind and the kind to a colour, then draws a filled 36dp circle in
 * that colour.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The weather's icon name (as openMeteoConditionIcon gives it) as a disc in its kind's colour. */
@Composable
internal fun HomeWeatherIcon(icon: String?, modifier: Modifier = Modifier) {
    // Only the listed names get their own kind. Null means no data, and any other non-null name is
    // drawn as Cloud.
    val kind = when (icon) {
        null -> HomeWeatherIconKind.Unavailable
        "sun.max.fill" -> HomeWeatherIconKind.Sun
        "cloud.sun.fill" -> HomeWeatherIconKind.CloudSun
        "cloud.fog.fill" -> HomeWeatherIconKind.Fog
        "cloud.drizzle.fill" -> HomeWeatherIconKind.Drizzle
        "cloud.rain.fill" -> HomeWeatherIconKind.Rain
        "cloud.snow.fill" -> HomeWeatherIconKind.Snow
        "cloud.bolt.rain.fill" -> HomeWeatherIconKind.Thunder
        else -> HomeWeatherIconKind.Cloud
    }
    // Cloud and Fog share one colour, as do Drizzle and Rain. Unavailable takes the theme's border
    // colour.
    val color = when (kind) {
        HomeWeatherIconKind.Sun -> Color(0xFFFFB300)
        HomeWeatherIconKind.CloudSun -> Color(0xFFFFD54F)
        HomeWeatherIconKind.Cloud, HomeWeatherIconKind.Fog -> Color(0xFF90A4AE)
        HomeWeatherIconKind.Drizzle, HomeWeatherIconKind.Rain -> Color(0xFF42A5F5)
        HomeWeatherIconKind.Snow -> Color(0xFFB3E5FC)
        HomeWeatherIconKind.Thunder -> Color(0xFF5C6BC0)
        HomeWeatherIconKind.Unavailable -> PkTheme.border
    }
    // The circle is the Box's background; the Box has no content.
    Box(modifier.size(36.dp).background(color, CircleShape))
}

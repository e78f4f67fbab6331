package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** 站架页面的强调绿色。 */
internal val standGreen = Color(0xFF047857)

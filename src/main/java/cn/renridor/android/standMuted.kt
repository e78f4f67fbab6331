package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** 站架页面的次要文字颜色。 */
internal val standMuted = Color(0xFF70857A)

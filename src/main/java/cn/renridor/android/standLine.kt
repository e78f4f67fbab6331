package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** 站架页面的分隔线颜色。 */
internal val standLine = Color(0xFFE8EEEB)

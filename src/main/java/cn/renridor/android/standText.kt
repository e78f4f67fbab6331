package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** 站架页面的主要文字颜色。 */
internal val standText = Color(0xFF123D32)

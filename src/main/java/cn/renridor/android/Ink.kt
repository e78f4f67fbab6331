package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** 站架页面浅色按钮上的文字颜色。 */
internal val Ink = Color(0xFF123D32)

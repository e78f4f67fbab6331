package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** A failure in red, a success in green, anything else (a pending payment) in orange. */
internal fun membershipMessageColor(message: String): Color =
    when {
        message.contains("失败") -> PkTheme.sick
        message.contains("成功") || message.contains("已开通") -> PkTheme.primaryGreen
        else -> PkTheme.warningOrange
    }

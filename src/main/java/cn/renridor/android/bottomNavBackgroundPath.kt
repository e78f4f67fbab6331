package cn.renridor.android

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path

/**
 * The tab bar's outline: a rectangle whose top edge dips into a half circle of notchRadiusPx
 * around the centre, its lowest point notchTopPx below the top.
 */
internal fun bottomNavBackgroundPath(width: Float, height: Float, notchTopPx: Float, notchRadiusPx: Float): Path =
    Path().apply {
        val centerX = width / 2f
        val centerY = notchTopPx - notchRadiusPx
        moveTo(0f, 0f)
        lineTo(centerX - notchRadiusPx, 0f)
        arcTo(
            rect = Rect(centerX - notchRadiusPx, centerY - notchRadiusPx, centerX + notchRadiusPx, centerY + notchRadiusPx),
            startAngleDegrees = 180f,
            sweepAngleDegrees = -180f,
            forceMoveTo = false,
        )
        lineTo(width, 0f)
        lineTo(width, height)
        lineTo(0f, height)
        close()
    }

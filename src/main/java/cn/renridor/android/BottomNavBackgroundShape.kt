/*
 * Supplies a Compose shape whose outline is built at layout time: notchTop and notchRadius are
 * converted from Dp to pixels with the density passed in, then bottomNavBackgroundPath builds the
 * path from them and the size. The path is wrapped as a generic outline.
 */
package cn.renridor.android

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class BottomNavBackgroundShape(
    private val notchTop: Dp,
    private val notchRadius: Dp,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val notchTopPx = with(density) { notchTop.toPx() }
        val notchRadiusPx = with(density) { notchRadius.toPx() }
        return Outline.Generic(
            bottomNavBackgroundPath(
                width = size.width,
                height = size.height,
                notchTopPx = notchTopPx,
                notchRadiusPx = notchRadiusPx,
            )
        )
    }
}

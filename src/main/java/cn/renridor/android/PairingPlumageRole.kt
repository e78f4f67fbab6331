/*
 * Gives the hen and cock sides a display title and accent color.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

enum class PairingPlumageRole(val title: String, val accent: Color) {
    Mother("母鸟 (Hen)", Color(0xFFDB2777)),
    Father("公鸟 (Cock)", Color(0xFF2563EB))
}

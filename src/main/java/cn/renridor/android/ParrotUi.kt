/*
 * Display-ready parrot fields held as already-formatted strings, plus a Compose Color tint.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

data class ParrotUi(
    val name: String,
    val species: String,
    val weight: String,
    val status: String,
    val tint: Color,
)

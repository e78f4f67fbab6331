/*
 * Carries the title, subtitle and Compose color used to render a record.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

data class RecordUi(val title: String, val subtitle: String, val color: Color)

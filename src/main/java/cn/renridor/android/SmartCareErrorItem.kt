/*
 * Shows the error message in the sick colour, with null shown as empty text.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

@Composable
internal fun SmartCareErrorItem(errorMessage: String?) {
    CareGuideStatusText(errorMessage.orEmpty(), PkTheme.sick)
}

/*
 * Pairs a label with detail text and compares by value as a data class.
 */
package cn.renridor.android

internal data class LocalStandConnectionPresentation(
    val label: String,
    val detail: String,
)

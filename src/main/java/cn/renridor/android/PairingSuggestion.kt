/*
 * Pairs a color string with a numeric value; no range is checked.
 */
package cn.renridor.android

internal data class PairingSuggestion(
    val color: String,
    val value: Double
)

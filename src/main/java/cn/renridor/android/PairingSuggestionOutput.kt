/*
 * Bundles nullable father and mother suggestions with a non-null average; nothing ties the average
 * to either suggestion's value.
 */
package cn.renridor.android

internal data class PairingSuggestionOutput(
    val father: PairingSuggestion?,
    val mother: PairingSuggestion?,
    val average: Double
)

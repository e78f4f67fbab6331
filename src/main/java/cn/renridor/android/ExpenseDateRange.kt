/*
 * Pairs an optional start with an optional exclusive end, both kept as strings, to bound expense
 * dates.
 */
package cn.renridor.android

internal data class ExpenseDateRange(
    val start: String?,
    val endExclusive: String?,
)

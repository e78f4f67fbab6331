/*
 * Enumerates four icon kinds; unlike DetailEmptyIconKind, it has no Weight entry.
 */
package cn.renridor.android

internal enum class DetailQuickActionIconKind {
    Feeding,
    Health,
    Cleaning,
    Breeding,
}

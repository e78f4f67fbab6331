package cn.renridor.android

/**
 * No Weight entry, unlike the empty-state icon kinds.
 */
private enum class DetailQuickActionIconKind {
    Feeding,
    Health,
    Cleaning,
    Breeding,
}

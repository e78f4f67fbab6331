package cn.renridor.android

/**
 * Same kinds as the quick-action icons, plus Weight for the weight list.
 */
private enum class DetailEmptyIconKind {
    Feeding,
    Health,
    Cleaning,
    Breeding,
    Weight,
}

package cn.renridor.android

/**
 * Overview icon choices.
 */
internal enum class StatisticsOverviewIconKind {
    Heart,
    Shield,
    ForkKnife,
    Scale
}

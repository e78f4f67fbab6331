package cn.renridor.android

/**
 * Overview icon choices, private so only usable within this file.
 */
private enum class StatisticsOverviewIconKind {
    Heart,
    Shield,
    ForkKnife,
    Scale
}

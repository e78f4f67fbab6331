package cn.renridor.android

/**
 * Icon choices of the statistics cards.
 */
internal enum class StatisticsMiniProgramIconKind {
    Pie,
    Trend,
    Wallet,
    ForkKnife
}

package cn.renridor.android

/**
 * Icon choices, private so only usable within this file.
 */
private enum class StatisticsMiniProgramIconKind {
    Pie,
    Trend,
    Wallet,
    ForkKnife
}

/*
 * Lists the four icon kinds a home metric tile can show.
 */
package cn.renridor.android

internal enum class HomeMetricIconKind { Heart, ForkKnife, Wallet, Bag }

/*
 * Closed set of three icon kinds, carrying no data.
 */
package cn.renridor.android

internal enum class LoginFeatureIconKind {
    ShieldCheck,
    ChartBar,
    Heart
}

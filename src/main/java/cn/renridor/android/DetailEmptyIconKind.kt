/*
 * Enumerates five icon kinds: feeding, health, cleaning, breeding and weight.
 */
package cn.renridor.android

internal enum class DetailEmptyIconKind {
    Feeding,
    Health,
    Cleaning,
    Breeding,
    Weight,
}

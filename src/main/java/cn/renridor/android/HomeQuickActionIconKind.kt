/*
 * Enumerates the icon kinds that a home quick action can use.
 */
package cn.renridor.android

internal enum class HomeQuickActionIconKind {
    Feeding, Cleaning, Health, Breeding, AddParrot, Expense, ExpenseMgmt,
    Pairing, Devices, Care, Wiki, Incubation
}

/*
 * Describes one offspring by its sex, short name and full name.
 */
package cn.renridor.android

data class PairingOffspring(
    val sex: String,
    val name: String,
    val fullName: String
)

/*
 * Two add modes, each pairing a constant with a fixed title string.
 */
package cn.renridor.android

enum class AddParrotMode(val title: String) {
    Create("添加档案"),
    Claim("过户码认领")
}

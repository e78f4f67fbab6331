/*
 * Lists the two transfer modes, account or code, each carrying its display title.
 */
package cn.renridor.android

internal enum class ParrotTransferMode(val title: String) {
    Account("指定账号"),
    Code("过户码"),
}

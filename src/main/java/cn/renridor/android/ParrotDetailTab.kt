/*
 * Names five parrot detail tabs, each carrying a Chinese title string.
 */
package cn.renridor.android

enum class ParrotDetailTab(val title: String) {
    Basic("基本信息"),
    Weight("体重趋势"),
    Feeding("喂食记录"),
    Health("健康档案"),
    Breeding("繁殖记录"),
}

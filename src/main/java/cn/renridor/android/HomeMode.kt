/*
 * Three home modes, each carrying the title shown for it.
 */
package cn.renridor.android

internal enum class HomeMode(val title: String) { Overview("概览"), Tasks("任务"), Supplies("用品") }

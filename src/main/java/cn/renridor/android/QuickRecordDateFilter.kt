/*
 * Pairs each quick-record date filter with its display title and a day span, which is null for
 * All.
 */
package cn.renridor.android

internal enum class QuickRecordDateFilter(val title: String, val days: Long?) {
    All("全部时间", null),
    Last7Days("近7天", 7L),
    Last30Days("近30天", 30L),
    Last90Days("近90天", 90L)
}

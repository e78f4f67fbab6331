/*
 * Maps each period choice to half-open date ranges, a trend bucket size, statistics weights and
 * navigation steps, all computed from one reference day. dateRange clips the week to the current
 * month, while trendDateRange keeps the full Monday-to-Monday week. Bounds are yyyy-MM-dd strings
 * from LocalDate.toString, and All yields null bounds, meaning no limit.
 */
package cn.renridor.android

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * title is the label shown for the choice; every range built here includes start and excludes
 * endExclusive.
 */
internal enum class ExpensePeriodFilter(val title: String) {
    Today(title = "今天"),
    Week(title = "本周"),
    Month(title = "本月"),
    Year(title = "本年"),
    All(title = "全部");

    fun dateRange(reference: LocalDate = LocalDate.now()): ExpenseDateRange =
        when (this) {
            Today -> ExpenseDateRange(start = reference.toString(), endExclusive = reference.plusDays(1).toString())
            Week -> {
                // From this week's Monday up to tomorrow, kept inside the current month
                val start = reference.with(DayOfWeek.MONDAY)
                    .takeIf { it.isAfter(reference.withDayOfMonth(1)) }
                    ?: reference.withDayOfMonth(1)
                // Tomorrow can never pass the first of next month, so the fallback only applies
                // when the two are equal. For example, on a Sunday the 3rd the week's Monday lies
                // in the prior month, so start becomes the 1st and the end becomes the 4th.
                val endExclusive = reference.plusDays(1).takeIf { it < reference.withDayOfMonth(1).plusMonths(1) }
                    ?: reference.withDayOfMonth(1).plusMonths(1)
                ExpenseDateRange(start.toString(), endExclusive.toString())
            }
            Month -> {
                val start = reference.withDayOfMonth(1)
                ExpenseDateRange(start.toString(), start.plusMonths(1).toString())
            }
            Year -> {
                val start = LocalDate.of(reference.year, 1, 1)
                ExpenseDateRange(start.toString(), start.plusYears(1).toString())
            }
            All -> ExpenseDateRange(start = null, endExclusive = null)
        }

    fun trendDateRange(reference: LocalDate = LocalDate.now()): ExpenseDateRange =
        when (this) {
            Today -> ExpenseDateRange(start = reference.toString(), endExclusive = reference.plusDays(1).toString())
            Week -> {
                // Unlike dateRange, the week is not clipped to the month, so the trend always
                // spans seven days.
                val start = reference.with(DayOfWeek.MONDAY)
                ExpenseDateRange(start.toString(), start.plusDays(7).toString())
            }
            Month -> {
                val start = reference.withDayOfMonth(1)
                ExpenseDateRange(start.toString(), start.plusMonths(1).toString())
            }
            Year -> {
                val start = LocalDate.of(reference.year, 1, 1)
                ExpenseDateRange(start.toString(), start.plusYears(1).toString())
            }
            All -> ExpenseDateRange(start = null, endExclusive = null)
        }

    val trendPeriod: String
        get() =
            when (this) {
                // Bucket size for the trend is daily for periods up to a month and monthly beyond.
                Today, Week, Month -> "day"
                Year, All -> "month"
            }

    val statisticsWeightDays: Int
        get() =
            when (this) {
                Today -> 1
                Week -> 7
                Month -> 30
                Year -> 365
                All -> 3650
            }

    val statisticsMonths: Int
        get() =
            when (this) {
                Today, Week, Month -> 1
                Year -> 12
                All -> 5 * 12 * 2
            }

    fun shiftedReferenceDate(reference: LocalDate, direction: Int): LocalDate =
        when (this) {
            // Today, Week and All step by whole weeks, so direction -1 moves back seven days.
            Today, Week, All -> reference.plusDays((direction * 7).toLong())
            Month -> reference.plusMonths(direction.toLong())
            Year -> reference.plusYears(direction.toLong())
        }

    fun pickerTitle(reference: LocalDate): String =
        when (this) {
            Today, Week, All -> reference.toString()
            Month -> "%04d-%02d".format(reference.year, reference.monthValue)
            Year -> reference.year.toString()
        }
}

package cn.renridor.android

import java.time.LocalDate
import java.time.YearMonth

/**
 * The trend of [period] around [reference] with every day (or month) of its range, those without
 * entries at zero. The whole-history period has no range, so only its own entries show, by date.
 */
internal fun filledExpenseTrendItems(
    items: List<ExpenseTrendItem>,
    period: ExpensePeriodFilter,
    reference: LocalDate,
): List<ExpenseTrendItem> {
    val byMonth = period.trendPeriod == "month"
    val keyLength = if (byMonth) 7 else 10
    val byKey = items.groupBy { it.date.take(keyLength) }.mapValues { (date, same) ->
        ExpenseTrendItem(date, same.sumOf { it.income }, same.sumOf { it.expense }, same.sumOf { it.net })
    }
    val range = period.trendDateRange(reference)
    val start = range.start?.let(LocalDate::parse) ?: return byKey.values.sortedBy { it.date }
    val end = LocalDate.parse(range.endExclusive)
    val keys = if (byMonth) {
        generateSequence(YearMonth.from(start)) { it.plusMonths(1) }.takeWhile { it.atDay(1) < end }.map { it.toString() }
    } else {
        generateSequence(start) { it.plusDays(1) }.takeWhile { it < end }.map { it.toString() }
    }
    return keys.map { byKey[it] ?: ExpenseTrendItem(it, 0.0, 0.0, 0.0) }.toList()
}

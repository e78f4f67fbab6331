/*
 * Checks that filledExpenseTrendItems pads a period with zero rows around the given items, taking
 * the reference date 2024-02-10 (a Saturday) as "now". For Month, the result runs through all 29
 * days of February 2024. For Week, it runs Monday 5 to Sunday 11, where neither item falls, so the
 * sum is 0. For Year there are 12 monthly rows, while All adds nothing and orders the items by
 * date: "2025-01" moves after "2024-03".
 */
package cn.renridor.android

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpenseTrendTest {
    private val reference = LocalDate.of(2024, 2, 10)

    @Test
    fun fillsEveryDayOrMonthOfThePeriodAndKeepsAllAsGiven() {
        val items = listOf(ExpenseTrendItem("2024-02-03", 100.0, 0.0, 100.0), ExpenseTrendItem("2024-02-29", 0.0, 20.0, -20.0))
        val month = filledExpenseTrendItems(items, ExpensePeriodFilter.Month, reference)
        assertEquals(29, month.size)
        assertEquals(items, month.filter { it.income + it.expense > 0 })
        assertEquals("2024-02-01", month.first().date)

        val week = filledExpenseTrendItems(items, ExpensePeriodFilter.Week, reference)
        assertEquals((5..11).map { "2024-02-%02d".format(it) }, week.map { it.date })
        assertEquals(0.0, week.sumOf { it.income + it.expense }, 0.0)

        val byMonth = listOf(ExpenseTrendItem("2024-03", 5.0, 1.0, 4.0))
        val year = filledExpenseTrendItems(byMonth, ExpensePeriodFilter.Year, reference)
        assertEquals(12, year.size)
        assertEquals(byMonth, year.filter { it.income > 0 })

        assertEquals(byMonth + ExpenseTrendItem("2025-01", 1.0, 0.0, 1.0),
            filledExpenseTrendItems(listOf(ExpenseTrendItem("2025-01", 1.0, 0.0, 1.0)) + byMonth, ExpensePeriodFilter.All, reference))
    }
}

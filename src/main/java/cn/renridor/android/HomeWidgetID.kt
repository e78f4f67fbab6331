/*
 * A fixed set of home widgets, each with a string key, a display title and a full-width flag that
 * defaults to false.
 */
package cn.renridor.android

enum class HomeWidgetID(
    val storageKey: String,
    val title: String,
    val isFullWidth: Boolean = false,
) {
    Parrots("parrots", "我的鹦鹉"),
    FeedingToday("feeding_today", "今日喂食"),
    MonthlyIncome("monthly_income", "月收入"),
    MonthlyExpense("monthly_expense", "月支出"),
    WeightTrend("weight_trend", "体重趋势", isFullWidth = true),
    Wiki("wiki", "鹦鹉百科", isFullWidth = true),
    SmartDevices("smart_devices", "智能家居", isFullWidth = true);
}

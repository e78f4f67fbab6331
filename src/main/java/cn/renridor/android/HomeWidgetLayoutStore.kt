package cn.renridor.android

import android.content.Context

/**
 * The home widgets' order and hidden set, kept on the phone by HomeWidgetID.storageKey. Widgets the
 * stored order lacks follow it in their default order; unknown keys are dropped.
 */
internal object HomeWidgetLayoutStore {
    private const val PREFERENCES = "home_widgets"

    fun order(context: Context): List<HomeWidgetID> {
        val stored = widgets(context, "order")
        return stored + HomeWidgetID.entries.filterNot { it in stored }
    }

    fun hidden(context: Context): Set<HomeWidgetID> = widgets(context, "hidden").toSet()

    fun save(context: Context, order: List<HomeWidgetID>, hidden: Set<HomeWidgetID>) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("order", order.joinToString(",") { it.storageKey })
            .putString("hidden", hidden.joinToString(",") { it.storageKey })
            .apply()
    }

    private fun widgets(context: Context, key: String): List<HomeWidgetID> =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null).orEmpty()
            .split(',').mapNotNull { storageKey -> HomeWidgetID.entries.firstOrNull { it.storageKey == storageKey } }
}

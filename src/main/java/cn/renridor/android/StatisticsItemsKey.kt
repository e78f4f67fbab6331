/*
 * Turns a per-item key lambda into an index lookup over items.
 */
package cn.renridor.android

internal class StatisticsItemsKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

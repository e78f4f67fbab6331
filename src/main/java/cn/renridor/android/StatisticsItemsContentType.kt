/*
 * Turns a per-item content-type lambda into an index lookup over items.
 */
package cn.renridor.android

internal class StatisticsItemsContentType<T : Any?>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

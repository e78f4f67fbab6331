/*
 * Turns a per-item key selector into an index lookup over items.
 */
package cn.renridor.android

internal class IncubationItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Turns a per-item content-type selector into an index lookup over items.
 */
package cn.renridor.android

internal class IncubationItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

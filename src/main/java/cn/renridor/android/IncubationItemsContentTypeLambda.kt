/*
 * Maps a list index to the content type of the element at that index, via contentType.
 */
package cn.renridor.android

internal class IncubationItemsContentTypeLambda<T>(private val contentType: (T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

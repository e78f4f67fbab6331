/*
 * Maps a list index to its element's key; out-of-range indices throw.
 */
package cn.renridor.android

internal class IncubationItemsKeyLambda<T>(private val key: (T) -> Any, private val items: List<T>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

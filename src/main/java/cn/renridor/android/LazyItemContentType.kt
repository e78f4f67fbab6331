/*
 * Maps a lazy-list index to the content type of the item there.
 */
package cn.renridor.android

private class LazyItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a lazy-list index to a content type by passing the item at that index to the wrapped
 * function.
 */
package cn.renridor.android

public class HomeMyParrotsContentTypeLookup(
    private val contentType: Function1<ParrotSummary?, Any?>,
    items: List<ParrotSummary>
) : Function1<Int, Any?> {
    private val items: List<ParrotSummary> = items
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

/*
 * Maps an index to an item key by applying the key function to the item at that index.
 */
package cn.renridor.android

public class HomeMyParrotsKeyLookup(
    private val key: Function1<ParrotSummary?, Any?>,
    items: List<ParrotSummary>
) : Function1<Int, Any?> {
    private val items: List<ParrotSummary> = items
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}

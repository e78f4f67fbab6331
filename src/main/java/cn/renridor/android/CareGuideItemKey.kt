/*
 * Turns a list position into a key by applying the supplied key function to the care-guide tab
 * choice at that index.
 */
package cn.renridor.android

private class CareGuideItemKey(
    private val key: (CareGuideTabChoice) -> Any,
    private val items: List<CareGuideTabChoice>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(
            items.get(
                index
            )
        )
    }
}

/*
 * Turns a list position into a content type by applying the supplied function to the care-guide
 * tab choice at that index.
 */
package cn.renridor.android

private class CareGuideItemContentType(
    private val contentType: (CareGuideTabChoice) -> Any?,
    private val items: List<CareGuideTabChoice>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(
            items.get(
                index
            )
        )
    }
}

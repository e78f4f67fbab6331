/*
 * Turns a list position into a content type by applying the supplied function to the announcement
 * at that index.
 */
package cn.renridor.android

internal class AnnouncementItemContentType(
    private val contentType: (AnnouncementItem) -> Any?,
    private val items: List<AnnouncementItem>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(
            items.get(
                index
            )
        )
    }
}

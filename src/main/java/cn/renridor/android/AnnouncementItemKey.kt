/*
 * Turns a list position into a key by applying the supplied key function to the announcement at
 * that index.
 */
package cn.renridor.android

internal class AnnouncementItemKey(
    private val key: (AnnouncementItem) -> Any,
    private val items: List<AnnouncementItem>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(
            items.get(
                index
            )
        )
    }
}

/*
 * Turns a content type function that takes an item into one that takes the item's index in the
 * list.
 */
package cn.renridor.android

internal class TeamMemberRowItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

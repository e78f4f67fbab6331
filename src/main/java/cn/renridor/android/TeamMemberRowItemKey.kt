/*
 * Turns a key function that takes an item into one that takes the item's index.
 */
package cn.renridor.android

internal class TeamMemberRowItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

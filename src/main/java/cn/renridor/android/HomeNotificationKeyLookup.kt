/*
 * Maps a notification list index to a key by applying the key function to the notification at that
 * index.
 */
package cn.renridor.android

internal class HomeNotificationKeyLookup(
    private val key: Function1<HomeLocalNotificationItem?, Any?>,
    items: List<HomeLocalNotificationItem>
) : Function1<Int, Any?> {
    private val items: List<HomeLocalNotificationItem> = items
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}

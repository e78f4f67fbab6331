/*
 * Binds one notification to the tap callback so it can be passed as a no-argument click handler.
 */
package cn.renridor.android

internal class HomeNotificationTapAction(
    private val onItemTap: (HomeLocalNotificationItem) -> Unit,
    private val item: HomeLocalNotificationItem
) : () -> Unit {
    override fun invoke() {
        onItemTap(item)
    }
}

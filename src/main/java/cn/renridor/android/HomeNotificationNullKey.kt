/*
 * A key function that returns null for any notification; the single INSTANCE can be shared because
 * the class holds no state.
 */
package cn.renridor.android

internal class HomeNotificationNullKey : Function1<HomeLocalNotificationItem?, Nothing?> {
    override fun invoke(item: HomeLocalNotificationItem?): Nothing? = null

    public companion object {
        @JvmField
        public val INSTANCE: HomeNotificationNullKey = HomeNotificationNullKey()
    }
}

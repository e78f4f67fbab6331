/*
 * A key function that returns null for every parrot; one stateless INSTANCE is shared.
 */
package cn.renridor.android

public class HomeMyParrotsNullKey : Function1<ParrotSummary?, Nothing?> {
    override fun invoke(item: ParrotSummary?): Nothing? = null

    public companion object {
        @JvmField
        public val INSTANCE: HomeMyParrotsNullKey = HomeMyParrotsNullKey()
    }
}

/*
 * A function object that ignores its argument and always returns null.
 */
package cn.renridor.android

object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

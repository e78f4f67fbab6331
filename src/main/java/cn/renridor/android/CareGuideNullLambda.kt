/*
 * A function object that ignores its argument and always returns null.
 */
package cn.renridor.android

private object CareGuideNullLambda : Function1<Any?, Void?> {
    override operator fun invoke(it: Any?): Void? = null
}

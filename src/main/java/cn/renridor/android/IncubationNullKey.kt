package cn.renridor.android

// Default selector for the lazy list: yields no value for any item.
internal object IncubationNullKey : (Any?) -> Nothing? {
    /**
     * A null key for every item leaves the lazy list to identify items by position.
     */
    override fun invoke(item: Any?): Nothing? = null
}

package cn.renridor.android

// Default content type for lazy list items: none.
internal object StatisticsItemsNullKey : (Any?) -> Any? {
    /**
     * Every item maps to null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}

package cn.renridor.android

// Default content type for group items: none
internal object TeamMemberRowDefaultContentType : (Any?) -> Any? {
    /**
     * Every item maps to null, so all group chips share one type.
     */
    override fun invoke(item: Any?): Any? = null
}

/*
 * Content-type function that returns null for every item it receives.
 */
package cn.renridor.android

internal object IncubationItemsDefaultContentType : (Any?) -> Any? {
        override fun invoke(item: Any?): Any? = null
    }

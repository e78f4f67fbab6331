/*
 * Feed type with required id and name; type, unit, isCustom nullable.
 */
package cn.renridor.android

data class FeedTypeItem(val id: Int, val name: String, val type: String?, val unit: String?, val isCustom: Boolean? = null)

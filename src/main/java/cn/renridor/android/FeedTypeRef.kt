/*
 * Feed type reference; id, name and unit may each be null.
 */
package cn.renridor.android

data class FeedTypeRef(val id: Int?, val name: String?, val unit: String?)

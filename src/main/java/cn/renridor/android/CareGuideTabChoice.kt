/*
 * Pairs a care guide tab key with its title.
 */
package cn.renridor.android

internal data class CareGuideTabChoice(val key: String, val title: String)

/*
 * Holds one care guide line: text, plus an optional emoji or icon URL.
 */
package cn.renridor.android

data class CareGuideItem(
    val text: String,
    val emoji: String? = null,
    val iconUrl: String? = null,
)

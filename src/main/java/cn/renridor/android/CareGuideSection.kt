/*
 * Groups care guide items under a single section title.
 */
package cn.renridor.android

data class CareGuideSection(
    val title: String,
    val items: List<CareGuideItem>,
)

/*
 * Wraps the ordered list of sections that make up a care guide.
 */
package cn.renridor.android

data class CareGuidePayload(
    val sections: List<CareGuideSection>,
)

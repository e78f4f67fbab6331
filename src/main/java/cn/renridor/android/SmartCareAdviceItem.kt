/*
 * Groups one parrot's optional id, names and list of care suggestions.
 */
package cn.renridor.android

data class SmartCareAdviceItem(
    val parrotId: Int?,
    val parrotName: String,
    val speciesName: String,
    val advice: List<SmartCareSuggestion>
)

/*
 * Carries the editable egg fields; species is referenced by id only.
 */
package cn.renridor.android

data class IncubationEggRequest(
    val label: String?,
    val laidDate: String?,
    val incubatorStartDate: String?,
    val speciesId: Int?,
    val status: String?,
    val hatchDate: String?,
    val notes: String?,
)

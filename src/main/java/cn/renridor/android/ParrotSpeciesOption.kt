/*
 * Describes one species choice: required id and name, optional careLevel and plumageJson.
 */
package cn.renridor.android

data class ParrotSpeciesOption(
    val id: Int,
    val name: String,
    val careLevel: String?,
    val plumageJson: String?
)

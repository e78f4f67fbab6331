/*
 * Holds one egg record and derives display text from it, with fallbacks wherever a field is null
 * or blank.
 */
package cn.renridor.android

data class IncubationEgg(
    val id: Int,
    val label: String?,
    val laidDate: String?,
    val incubatorStartDate: String?,
    val status: String?,
    val hatchDate: String?,
    val notes: String?,
    val speciesId: Int?,
    val species: ParrotSpeciesOption?,
    val speciesName: String?,
    val daySinceStart: Double?,
) {
    /**
     * A whitespace-only label counts as missing, so the fallback label is built from the id
     * instead.
     */
    val displayLabel: String
        get() = label?.trim()?.takeIf { it.isNotEmpty() } ?: "蛋 $id"

    val displaySpeciesName: String
        get() = species?.name ?: speciesName ?: "未设置"

    /**
     * A non-blank hatchDate overrides status; unknown status codes are shown raw.
     */
    val statusText: String
        get() = if (hatchDate.isNullOrBlank().not()) {
            "已出雏"
        } else when (status) {
            "incubating" -> "孵化中"
            "hatched" -> "已出雏"
            "failed" -> "失败"
            "stopped" -> "已停止"
            else -> status ?: "未设置"
        }

    val isIncubating: Boolean
        get() = status?.trim() == "incubating"
}

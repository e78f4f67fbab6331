/*
 * Holds one parrot's record and derives display strings from it, falling back to Chinese
 * placeholder text when a value is null, blank or unrecognised.
 */
package cn.renridor.android

data class ParrotDetail(
    val id: Int, val name: String,
    val healthStatus: String?, val currentHealthStatus: String?,
    val avatarUrl: String?, val photoUrl: String?,
    val avatarThumbUrl: String?, val photoThumbUrl: String?,
    val gender: String?, val speciesName: String?,
    val birthDate: String?, val acquisitionDate: String?, val createdAt: String?,
    val weight: Double?, val referenceWeight: Double?,
    val ringNumber: String?, val color: String?,
    val notes: String?, val ownerName: String?,
    val birthPlace: String?, val birthPlaceDisplay: String?
) {
    /**
     * A null or blank species gives "未设置".
     */
    val displaySpecies: String get() = speciesName?.takeIf { it.isNotBlank() } ?: "未设置"

    /**
     * The current status wins over the stored one; known English or Chinese values, in any case,
     * map to one Chinese label, and anything else is returned unchanged.
     */
    val displayHealth: String
        get() = when ((currentHealthStatus ?: healthStatus)?.lowercase()) {
            "健康", "healthy" -> "健康"
            "生病", "sick" -> "生病"
            "恢复中", "recovering" -> "恢复中"
            else -> currentHealthStatus ?: healthStatus ?: "未知"
        }

    /**
     * Whole weights drop the decimal: 12.0 gives "12g", 12.34 gives "12.3g".
     */
    val displayWeight: String
        get() = weight?.let { if (it % 1.0 == 0.0) "${it.toInt()}g" else String.format("%.1fg", it) } ?: "未记录"

    /**
     * Blank values are skipped just like null ones.
     */
    val displayBirthPlace get() = birthPlaceDisplay?.takeIf { it.isNotBlank() }
        ?: birthPlace?.takeIf { it.isNotBlank() }
        ?: "未设置"

    /**
     * Photo URLs are passed ahead of avatar URLs.
     */
    val displayAvatarUrl: String?
        get() = parrotDisplayImageUrl(photoUrl, photoThumbUrl, avatarUrl, avatarThumbUrl)

    /**
     * Matches the path both with and without a leading slash.
     */
    private fun String.isLegacyPlaceholderAvatar(): Boolean =
        contains("/images/parrot-avatar-") || startsWith("images/parrot-avatar-")

    /**
     * Matching is exact and case-sensitive, so "Male" or null gives "未知".
     */
    val displayGender: String
        get() = when (gender) {
            "male", "公" -> "公"
            "female", "母" -> "母"
            else -> "未知"
        }
}

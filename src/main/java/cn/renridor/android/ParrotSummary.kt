/*
 * Holds one parrot's record, mostly nullable fields, and derives display strings from it on every
 * read. Each display property takes the first usable source and falls back to a fixed label when
 * none is present.
 */
package cn.renridor.android

data class ParrotSummary(
    val id: Int,
    val name: String,
    val healthStatus: String?,
    val currentHealthStatus: String?,
    val avatarUrl: String?,
    val photoUrl: String?,
    val avatarThumbUrl: String?,
    val photoThumbUrl: String?,
    val gender: String?,
    val speciesName: String?,
    val ageDisplay: String?,
    val birthDate: String?,
    val weight: Double?,
    val weightDisplay: String?,
    val parrotNumber: String?,
    val ringNumber: String?,
    val acquisitionDate: String?,
    val createdAt: String?,
    val lastFeed: String?,
    val ownerName: String?,
    val keeperName: String?,
) {
    val displaySpecies: String
        get() = speciesName?.takeUnless { it.isBlank() } ?: "未填写品种"

    /**
     * A non-blank weightDisplay wins; otherwise the raw weight is formatted, so 42.0 gives "42g"
     * and 12.34 gives "12.3g".
     */
    val displayWeight: String
        get() = weightDisplay?.takeUnless { it.isBlank() }
            ?: weight?.let { "${trimDouble(it)}g" }
            ?: "未记录体重"

    val displayHealth: String
        get() = normalizeHealthLabel(currentHealthStatus ?: healthStatus)

    val displayAvatarUrl: String?
        get() = parrotDisplayImageUrl(
            photoUrl,
            photoThumbUrl,
            avatarUrl,
            avatarThumbUrl,
        )

    private fun normalizeHealthLabel(value: String?): String =
        when (value?.lowercase()) {
            "健康", "healthy" -> "健康"
            "生病", "sick" -> "生病"
            "恢复中", "recovering" -> "恢复中"
            else -> value?.takeUnless { it.isBlank() } ?: "未知"
        }

    private fun isLegacyPlaceholderAvatar(value: String): Boolean =
        value.contains("/images/parrot-avatar-") || value.startsWith("images/parrot-avatar-")

    private fun trimDouble(value: Double): String =
        if (value % 1.0 == 0.0) {
            value.toInt().toString()
        } else {
            String.format("%.1f", value)
        }
}

/*
 * Picks the first trimmed, non-empty URL, photo before avatar and thumbnail before full size,
 * skipping images/parrot-avatar- paths, or returns null.
 */
package cn.renridor.android

fun parrotDisplayImageUrl(
    photoUrl: String?,
    photoThumbUrl: String?,
    avatarUrl: String?,
    avatarThumbUrl: String?
): String? {
    val candidates = listOf(photoThumbUrl, photoUrl, avatarThumbUrl, avatarUrl)
        .mapNotNull { it?.trim() }
    return candidates.firstOrNull { url ->
        url.isNotEmpty() &&
            !url.contains("/images/parrot-avatar-") &&
            !url.startsWith("images/parrot-avatar-")
    }
}

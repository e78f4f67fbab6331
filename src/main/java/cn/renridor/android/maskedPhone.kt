package cn.renridor.android

/** The user's phone with its middle four digits hidden ("138****8000"); null without a phone. */
internal fun maskedPhone(user: AppUser): String? {
    val phone = user.phone?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return if (phone.length >= 7) phone.take(3) + "****" + phone.takeLast(4) else phone
}

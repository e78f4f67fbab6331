package cn.renridor.android

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** An ISO time as local "yyyy-MM-dd HH:mm"; other text as given, its "T" turned to a space. */
internal fun String.displayDetailDateTime(): String =
    runCatching {
        OffsetDateTime.parse(this).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    }.getOrDefault(take(16).replace('T', ' '))

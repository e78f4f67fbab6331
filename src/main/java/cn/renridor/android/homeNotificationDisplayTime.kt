package cn.renridor.android

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The notification's own time text when it has one, else its creation instant as local
 * "MM-dd HH:mm", else the creation text as given. The description is not read for a time.
 */
internal fun homeNotificationDisplayTime(time: String, createdAt: String, description: String): String =
    time.ifBlank {
        runCatching {
            Instant.parse(createdAt).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))
        }.getOrDefault(createdAt.take(16).replace('T', ' '))
    }

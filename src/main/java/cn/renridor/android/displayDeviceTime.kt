package cn.renridor.android

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** A device timestamp (ISO-8601) in Beijing time, e.g. "2026-05-01 08:30"; text that is no timestamp shows as it is. */
internal fun displayDeviceTime(iso: String): String = runCatching {
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.parse(iso).atZone(ZoneId.of("Asia/Shanghai")))
}.getOrDefault(iso)

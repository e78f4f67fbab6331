package cn.renridor.android

import java.time.LocalDate

/** A yyyy-MM-dd text as a date; empty or other text gives today. */
internal fun addParrotDateValue(text: String): LocalDate = runCatching { LocalDate.parse(text) }.getOrElse { LocalDate.now() }

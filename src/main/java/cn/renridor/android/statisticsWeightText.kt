package cn.renridor.android

/** A weight in grams, "--" when none is known: 85.0 → "85g", 85.37 → "85.4g". */
internal fun statisticsWeightText(value: Double): String = if (value > 0) "${trimRecordDouble(value)}g" else "--"

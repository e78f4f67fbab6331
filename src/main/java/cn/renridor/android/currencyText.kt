package cn.renridor.android

import java.util.Locale

/** An amount in yuan with two decimals: 12.5 → "¥12.50", -3.0 → "-¥3.00". */
internal fun currencyText(value: Double): String =
    (if (value < 0) "-¥" else "¥") + String.format(Locale.US, "%.2f", kotlin.math.abs(value))

package cn.renridor.android

/** The Chinese name of a Home Assistant entity type; a type without one shows as it is. */
internal fun String.smartHomeTypeDisplay(): String = when (this) {
    "sensor" -> "传感器"
    "switch" -> "开关"
    "light" -> "灯光"
    "climate" -> "温控"
    else -> this
}

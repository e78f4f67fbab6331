package cn.renridor.android

/** The tab label of a terminal type, as `DeviceProtocol.types` holds it; an unknown type gives "". */
internal fun String.deviceListLabel(): String = DeviceProtocol.types[this].orEmpty()

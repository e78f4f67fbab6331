package cn.renridor.android

/** A local command's 4-byte little-endian word. */
internal fun localStandWord(value: Int): ByteArray = ByteArray(4) { (value shr (it * 8)).toByte() }

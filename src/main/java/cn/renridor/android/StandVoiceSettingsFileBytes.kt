/*
 * Wraps reading a recording file's whole contents as a suspend block.
 */
package cn.renridor.android

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal fun recordingBytes(file: File): suspend CoroutineScope.() -> ByteArray = { file.readBytes() }

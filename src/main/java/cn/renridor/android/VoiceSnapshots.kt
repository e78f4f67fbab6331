/*
 * Keeps one process-wide mutable map from string keys to Long-and-string pairs.
 */
package cn.renridor.android

internal object VoiceSnapshots {
    val values = mutableMapOf<String, Pair<Long, String>>()
}

/*
 * Connection events: opened, a text message, or closed with retry defaulting true.
 */
package cn.renridor.android

internal sealed interface SnapshotFrame {
    data object Open : SnapshotFrame
    data class Message(val text: String) : SnapshotFrame
    data class Closed(val retry: Boolean = true) : SnapshotFrame
}

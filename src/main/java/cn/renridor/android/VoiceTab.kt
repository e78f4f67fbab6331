/*
 * Lists three tabs, each with a display title, in declaration order.
 */
package cn.renridor.android

internal enum class VoiceTab(val title: String) {
    Playback("声音与播放"),
    Reminders("定时提醒"),
    Recordings("我的声音"),
}

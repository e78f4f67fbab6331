package cn.renridor.android

/** The label of a feeding job's status or event state as the stand reports it. */
internal fun deviceStateLabel(state: String): String = when (state) {
    "pending", "waiting" -> "等待设备接收"
    "running" -> "正在出粮"
    "completed" -> "已完成"
    "stopped" -> "已停止"
    "failed" -> "未完成"
    else -> state.ifBlank { "—" }
}

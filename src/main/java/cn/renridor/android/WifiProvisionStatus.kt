package cn.renridor.android

data class WifiProvisionStatus(
    val stage: Int,
    val allowed: Boolean,
    val error: Int,
    val wifiConnected: Boolean,
    val code: String,
    val cloudError: Int,
    val diagnosticVersion: Int = 0,
    val wifiPhase: Int = 0,
    val wifiReason: Int = 0,
    val rawWifiReason: Int = 0,
    val wifiAttempt: Int = 0,
) {
    /**
     * A diagnostics v1 frame with wifiPhase 4 and no Wi-Fi link is reported from wifiReason, ahead
     * of error and cloudError.
     */
    val failure: String?
        get() = if (diagnosticVersion == 1 && wifiPhase == 4 && !wifiConnected) {
            wifiFailureMessage(wifiReason)
        } else when {
            error == 3 -> "设备保存网络失败，请重试"
            error != 0 -> "设备拒绝配网，请重新连接蓝牙后重试"
            cloudError == 4 -> "设备暂时无法添加，请联系售后。"
            cloudError == 5 -> "设备暂时无法连接服务，请检查家中网络后重试。"
            cloudError == 7 -> "设备设置未能保存，请重启设备后重试。"
            cloudError == 8 -> "设备正在准备，请稍后再试。"
            else -> null
        }

    /**
     * Any failure overrides the stage and connection text.
     */
    val message: String
        get() = failure ?: when {
            stage == 4 -> "设备已经绑定，请返回设备列表查看"
            wifiConnected && code.isNotEmpty() -> "设备已联网，可以绑定"
            wifiConnected -> "Wi-Fi 已连接，正在准备添加设备…"
            else -> "已连接蓝牙，请配置 Wi-Fi"
        }

    companion object {
        fun decode(bytes: ByteArray): WifiProvisionStatus {
            // Anything other than a 20-byte frame with version byte 1 throws
            // IllegalArgumentException.
            require(bytes.size == 20 && bytes[0].toInt() == 1) {
                "无法识别设备配网状态，请升级固件"
            }
            // Bytes 4..9 count as a code only when they are six ASCII digits. Otherwise code is
            // empty, so the message never says the device can be bound.
            val rawCode = String(bytes.copyOfRange(4, 10), Charsets.US_ASCII)
            // Bytes are masked with 0xFF to read them unsigned, so 0xFF gives 255, not -1. bytes
            // 17 = 0x34 and 18 = 0x12 give 0x1234.
            return WifiProvisionStatus(
                stage = bytes[1].toInt() and 0xFF,
                allowed = bytes[2].toInt() != 0,
                error = bytes[3].toInt() and 0xFF,
                wifiConnected = bytes[10].toInt() != 0,
                code = if (rawCode.matches(Regex("[0-9]{6}"))) rawCode else "",
                cloudError = bytes[13].toInt() and 0xFF,
                diagnosticVersion = bytes[14].toInt() and 0xFF,
                wifiPhase = bytes[15].toInt() and 0xFF,
                wifiReason = bytes[16].toInt() and 0xFF,
                // Little-endian 16-bit value in bytes 17..18
                rawWifiReason = (bytes[17].toInt() and 0xFF) or ((bytes[18].toInt() and 0xFF) shl 8),
                wifiAttempt = bytes[19].toInt() and 0xFF,
            )
        }
    }
}

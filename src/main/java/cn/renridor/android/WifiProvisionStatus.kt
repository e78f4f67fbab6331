/*
 * Interprets a device's 20-byte Wi-Fi provisioning status record and turns it into user-facing
 * failure and progress text. awaitWifiConnection polls a caller-supplied status reader until the
 * device reports Wi-Fi, a failure or a timeout. awaitProvisionConnection waits for a connection
 * that may still be in progress. The remaining helpers are pure predicates and a reason-to-message
 * table. Reads, pauses and connection checks are passed in as lambdas, so the loops run without
 * real devices or delays.
 */
package cn.renridor.android

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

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
     * Diagnostic version 1 in phase 4 without a connection uses the reason table. Otherwise error
     * is checked before cloudError: error 3 gets its own message, any other non-zero error a
     * generic one. Only cloudError 4, 5, 7 and 8 count as failures.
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
     * A failure always wins; for example, a connected device with code "123456" and no failure
     * gets the ready-to-bind text.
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
            // Otherwise require throws IllegalArgumentException.
            require(bytes.size == 20 && bytes[0].toInt() == 1) {
                "无法识别设备配网状态，请升级固件"
            }
            // Bytes 4..9 are kept only when all six are ASCII digits; otherwise code is empty.
            // Bytes 11 and 12 are not read.
            val rawCode = String(bytes.copyOfRange(4, 10), Charsets.US_ASCII)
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

private const val WIFI_ATTEMPT_TIMEOUT = 120_000L
private const val WIFI_POLL_INTERVAL = 1_000L
/**
 * Each poll pauses before reading, so a slow read can exhaust the 120-second limit before all 120
 * polls run.
 */
private const val WIFI_ATTEMPT_POLLS = 120

internal suspend fun awaitWifiConnection(
    readStatus: suspend () -> WifiProvisionStatus,
    pause: suspend () -> Unit = { delay(WIFI_POLL_INTERVAL) },
    attempts: Int = WIFI_ATTEMPT_POLLS,
    timeoutMillis: Long = WIFI_ATTEMPT_TIMEOUT,
    previousAttempt: Int? = null
) {
    // reading records whether the timeout struck during readStatus. acknowledged starts true when
    // there is no earlier attempt to tell apart.
    var reading = false
    var acknowledged = previousAttempt == null
    var latest: WifiProvisionStatus? = null
    val connected = withTimeoutOrNull(timeoutMillis) {
        repeat(attempts) {
            pause()
            reading = true
            val status = readStatus()
            reading = false
            // A diagnostic status still carrying the previous Wi-Fi attempt is stale and ignored.
            val currentDiagnostic = previousAttempt == null ||
                status.diagnosticVersion != 1 || status.wifiAttempt != previousAttempt
            // A stale status updates neither acknowledged nor latest, so it cannot end the wait or
            // choose the final message.
            if (currentDiagnostic) {
                acknowledged = true
                latest = status
                // These exceptions escape withTimeoutOrNull at once instead of becoming a null
                // result.
                status.failure?.let { throw IllegalStateException(it) }
                if (status.stage == 4) throw IllegalStateException("设备已经绑定，请返回设备列表查看")
                if (status.wifiConnected) return@withTimeoutOrNull true
            }
        }
        // Using every attempt without a connection yields false, which reaches the same errors as
        // a timeout.
        false
    }
    if (connected == true) return
    if (reading) {
        throw IllegalStateException("未能及时读取设备连接状态，请靠近设备并重新连接蓝牙后重试")
    }
    if (!acknowledged) throw IllegalStateException("设备尚未确认收到本次网络设置，请重新连接蓝牙后重试")
    // A version-1 status last seen in phase 2 gets reason 7's DHCP message. Other version-1
    // statuses use reason 8, which falls into the table's default timeout text.
    throw IllegalStateException(
        latest?.takeIf { it.diagnosticVersion == 1 && it.wifiPhase == 2 }
            ?.let { wifiFailureMessage(7) }
            ?: if (latest?.diagnosticVersion == 1) {
                wifiFailureMessage(8)
            } else {
                "尚未确认设备联网，当前固件未提供具体失败原因，请重试或联系售后读取设备日志"
            }
    )
}

/**
 * optBoolean returns false for missing keys, so a report counts only when all three flags are true
 * and reported.version is non-blank.
 */
internal fun freshProvisionReport(state: JSONObject): Boolean =
    !state.optBoolean("_cached") && state.optBoolean("online") &&
        state.optBoolean("reportFresh") &&
        state.optJSONObject("reported")?.optString("version")?.isNotBlank() == true

/**
 * For example, if the device is already connected to the same SSID and the password is empty, the
 * result is false; a blank SSID always gives false.
 */
internal fun shouldConfigureWifi(
    ssid: String,
    password: String,
    wifiConnected: Boolean,
    configuredSsid: String
): Boolean =
    ssid.isNotBlank() && (
        !wifiConnected || ssid != configuredSsid || password.isNotEmpty()
    )

internal suspend fun awaitProvisionConnection(
    isConnected: () -> Boolean,
    connecting: () -> Boolean,
    reconnect: () -> Unit,
    failure: () -> String,
    pause: suspend () -> Unit = { delay(100) },
    attempts: Int = 120
) {
    // Reconnects only when the link is neither up nor in progress.
    if (!isConnected() && !connecting()) reconnect()
    repeat(attempts) {
        // Once connecting stops, the outcome is decided at once: connected returns, and
        // disconnected throws failure()'s text or a default.
        if (!connecting()) {
            if (isConnected()) return
            throw IllegalStateException(failure().ifBlank { "蓝牙已断开，请靠近设备后重试" })
        }
        pause()
    }
    // Reached only if the link is still connecting after every attempt, which is about 12 seconds
    // with the defaults.
    throw IllegalStateException("蓝牙连接超时，请靠近设备后重试")
}

/**
 * Unlisted reasons, including 8, get the generic timeout text.
 */
internal fun wifiFailureMessage(reason: Int): String = when (reason) {
    1 -> "设备未能启动 Wi-Fi 连接，请重启设备后重试"
    2 -> "设备未找到所选 Wi-Fi，请确认已开启 2.4 GHz 网络并将设备靠近路由器"
    3 -> "Wi-Fi 身份验证未通过，请核对密码和路由器的安全设置"
    4 -> "Wi-Fi 安全握手超时，请检查信号、密码和路由器的安全设置"
    5 -> "路由器未能接受设备连接，请检查接入限制或连接数量"
    6 -> "设备与路由器的连接中断，请靠近路由器后重试"
    7 -> "已连接路由器，但未能取得 IP 地址，请检查路由器的 DHCP 设置"
    9 -> "设备未能保存网络设置，请重启设备后重试"
    10 -> "Wi-Fi 安全模式与设备不兼容，请检查路由器的无线安全设置"
    else -> "设备连接 Wi-Fi 超时，尚未确认具体原因，请重试或联系售后读取设备日志"
}

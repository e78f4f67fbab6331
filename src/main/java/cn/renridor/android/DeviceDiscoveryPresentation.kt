/*
 * Checks stand identifiers; the claim builder reuses the hardware check before extending the
 * DeviceProtocol.claim body.
 */
package cn.renridor.android

import java.io.UnsupportedEncodingException
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

internal fun discoveredStandHardware(suffix: String): String? {
    // Only lowercase hex of 2 to 12 chars passes: "AB12" returns null, while "ab12" gives
    // "stand-s3-ab12".
    if (!suffix.matches(Regex("[0-9a-f]{2,12}"))) return null
    return "stand-s3-$suffix"
}

internal fun nearbyStandSuffix(advertisement: String): String {
    val suffix = advertisement.removePrefix("PKStand-")
    return if (suffix.matches(Regex("[0-9a-fA-F]{2,12}"))) {
        // Either case is accepted, but only the last six are shown, uppercased: "PKStand-a1b2c3d4"
        // gives "B2C3D4".
        suffix.takeLast(6).uppercase()
    } else {
        "待确认"
    }
}

@Throws(UnsupportedEncodingException::class, URISyntaxException::class, JSONException::class)
internal fun discoveredStandClaim(code: String, name: String, hardware: String): Pair<String, JSONObject> {
    require(code.matches(Regex("[0-9]{6}"))) { "设备暂未提供有效绑定信息，请重试。" }
    // Rebuilding the id from its suffix rejects uppercase or malformed hardware ids.
    require(
        hardware.startsWith("stand-s3-") &&
            discoveredStandHardware(hardware.removePrefix("stand-s3-")) == hardware
    ) { "设备身份尚未确认，请返回重新选择。" }
    val (path, body) = DeviceProtocol.claim(code, "smart_stand", name)
    return path to body.put("expectedHardwareId", hardware)
}

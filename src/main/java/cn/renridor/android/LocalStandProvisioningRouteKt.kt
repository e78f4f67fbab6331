/*
 * Finds the single active smart_stand record with a positive id for a validated hardware id among
 * JSON device objects. Revoked or deletion-pending records are skipped. An invalid id throws
 * IllegalArgumentException, more than one match throws IllegalStateException, and no match returns
 * null.
 */
@file:JvmName("LocalStandProvisioningRouteKt")

package cn.renridor.android

import org.json.JSONObject

internal fun ownedStandMatch(devices: List<JSONObject>, hardware: String): JSONObject? {
    require(hardware.matches(Regex("stand-s3-[0-9a-f]{2,12}"))) { "未确认所选站架，请重新选择。" }
    val matches = devices.filter {
        it.optString("hardwareId") == hardware &&
            it.optString("terminalType") == "smart_stand" &&
            it.optInt("id") > 0 &&
            !it.optBoolean("revoked") &&
            !it.optBoolean("deletionPending")
    }
    check(matches.size <= 1) { "当前账号存在多条设备记录，请重新打开设备后核对。" }
    return matches.singleOrNull()
}

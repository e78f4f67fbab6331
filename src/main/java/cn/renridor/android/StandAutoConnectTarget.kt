/*
 * Turns a device or identity JSON row into an auto-connect target, keeping it only with a positive
 * id and a stand-s3 hex hardware id, and writes it back as JSON.
 */
package cn.renridor.android

import org.json.JSONObject

internal data class StandAutoConnectTarget(val id: Int, val hardware: String) {
    fun toJson(): String = JSONObject().put("id", id).put("hardwareId", hardware).toString()

    companion object {
        // Only smart_stand rows that are not revoked, pending deletion or in network recovery
        // reach fromIdentity.
        fun fromDevice(row: JSONObject): StandAutoConnectTarget? =
            if (row.optString("terminalType") == "smart_stand" && !row.optBoolean("revoked") && !row.optBoolean("deletionPending") && !row.optBoolean("networkRecovery")) fromIdentity(row) else null
        fun fromIdentity(row: JSONObject): StandAutoConnectTarget? {
            val id = row.optInt("id"); val hardware = row.optString("hardwareId")
            return if (id > 0 && hardware.matches(Regex("stand-s3-[0-9a-f]{2,12}"))) StandAutoConnectTarget(id, hardware) else null
        }
    }
}

/*
 * Interprets a JSON status snapshot of a stand in layered checks: freshness, ownership by this
 * session, readiness, then eligibility to save or tare.
 */
package cn.renridor.android

import kotlin.math.abs
import org.json.JSONObject

class NetworkStandReading(val value: JSONObject, private val session: String, private val receivedAt: Long) {
    val report = value.optJSONObject("reported") ?: JSONObject()
    /**
     * A change is pending while the top-level revision differs from the reported one; missing
     * values on both sides read as 0.
     */
    val pending get() = value.optLong("revision") != report.optLong("revision")
    val owned get() = value.optString("sessionId") == session && (value.optBoolean("active") || pending)
    // Local time since receipt plus the device-reported age must stay under 3 seconds
    fun fresh(now: Long) =
        value.optBoolean("fresh") && now - receivedAt + value.optLong("ageMs") < 3000
    fun ready(now: Long) =
        fresh(now) && owned && value.optBoolean("active") && !pending && report.optBoolean("fresh")
    fun readyFor(mode: String, now: Long) =
        ready(now) && report.optString("mode") == mode
    /**
     * Saving also needs a stable, tared, error-free weight from 1 to 3000 grams inclusive.
     */
    fun canSave(now: Long) =
        ready(now) && report.optInt("error") == 0 && report.optBoolean("stable") &&
            report.optBoolean("tared") && report.optDouble("grams") in 1.0..3000.0
    /**
     * optDouble returns NaN when rawGrams is missing, and isFinite rejects that.
     */
    fun canTare(now: Long) =
        ready(now) && report.optBoolean("stable") &&
            report.optDouble("rawGrams").let {
                it.isFinite() && abs(report.optDouble("rawGrams")) <= 3000
            }
}

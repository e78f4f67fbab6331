/*
 * Applies stateless rules to device JSON payloads: merging stand config acknowledgements, deciding
 * whether rewards are enabled or confirmed, gating inspections and firmware updates, building
 * Wi‑Fi provisioning frames and claim requests, and ordering versions. Reads use opt* getters, so
 * missing keys fall back to defaults instead of throwing. mergeStandAcceptance and deletionReceipt
 * build their results from a toString copy rather than editing their inputs. rewardResult feeds
 * effectiveEnabled and rewardConfirmed, while compareVersions underlies newer, release,
 * firmwareSummary and rewardResumeHint.
 */
package cn.renridor.android

import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import org.json.JSONObject

/** Contract constants and pure payload rules for device control. */
object DeviceProtocol {
    /**
     * linkedMapOf keeps insertion order, so iterating the keys yields the terminal types in the
     * order listed.
     */
    val types = linkedMapOf(
        "smart_stand" to "",
        "reminder_terminal" to "",
        "smart_scale" to "",
    )
    /**
     * Keyed by the same terminal-type names as types; a lookup for any other type returns null.
     */
    val prefixes = mapOf(
        "smart_stand" to "PKStand-",
        "reminder_terminal" to "PKCompanion-",
        "smart_scale" to "PKScale-",
    )

    /**
     * A rejected message is returned as is. An accepted one wins only with a strictly higher
     * revision, and a missing revision counts as -1. For example, current 5 and incoming 5 keep
     * current, while incoming 6 yields a copy of current with revision 6 and the incoming config.
     */
    fun mergeStandAcceptance(current: JSONObject, incoming: JSONObject): JSONObject {
        if (!incoming.optBoolean("accepted")) return incoming
        if (incoming.optInt("revision", -1) <= current.optInt("revision", -1)) return current
        // The copy leaves current untouched. rewardResult is dropped because it was bound to the
        // old revision.
        return JSONObject(current.toString())
            .put("revision", incoming.getInt("revision"))
            .put("config", incoming.getJSONObject("config"))
            .apply { remove("rewardResult") }
    }

    fun validBluetoothVersion(version: String) =
        Regex("").matches(version)

    /** Strict offline companion/scale compatibility profile. 0.8.115, 0.8.113, 0.8.111 and every
     *  version not ending in a digit fall back to cloud. */
    fun localVoiceProfile(version: String, releasedHandoff: Boolean): Boolean {
        // A version that fails validBluetoothVersion never gets the local profile.
        if (!validBluetoothVersion(version)) return false
        if (version.endsWith("")) return true
        val letter = version.lastOrNull()
        if (letter?.isDigit() != true) return false
        return when (version) {
            "0.8.121", "0.8.120", "0.8.119", "0.8.118", "0.8.117", "0.8.116" -> releasedHandoff
            "0.8.112", "0.8.110", "0.8.109", "0.8.108", "0.8.107", "0.8.106",
            "0.8.105", "0.8.104", "0.8.103", "0.8.102", "0.8.101", "0.8.100" -> true
            else -> false
        }
    }

    /** Explicit stand capability wins; the board name is only a fallback.
     *  Returns null for stands without either marker. */
    fun standVoiceCapability(value: JSONObject?): Boolean? {
        (value?.optJSONObject("capabilities")?.opt("voiceReminders") as? Boolean)?.let { return it }
        // The Boolean capability short-circuits above, and a non-Boolean value such as a string is
        // ignored by the cast. A non-empty board other than the named one yields false. Only an
        // empty or absent board yields null.
        val board = value?.optJSONObject("reported")?.optString("board").orEmpty()
        return if (board.isNotEmpty()) board == "esp32-s3-n16r8-expansion-two-hx711-voice" else null
    }

    /**
     * Takes the first non-null answer, so an explicit false on value beats a true fallback. If
     * neither object has a marker, the result is false.
     */
    fun standVoiceAvailable(value: JSONObject?, fallback: JSONObject? = null): Boolean =
        standVoiceCapability(value) ?: standVoiceCapability(fallback) ?: false

    /**
     * optString returns an empty string for a missing productVariant, so the board check alone
     * decides in that case.
     */
    fun isBasicStand(d: JSONObject): Boolean = d.optString("productVariant") == "basic" ||
        d.optJSONObject("reported")?.optString("board") == "esp32-s3-n16r8-expansion-basic-perch"

    fun deletionReceipt(response: JSONObject, device: JSONObject): JSONObject {
        // Throws IllegalArgumentException unless deleted is true and both integer fields compare
        // equal.
        require(response.optBoolean("deleted") && response.optInt("", -1) == device.optInt("")) { "" }
        return JSONObject(response.toString()).apply {
            put("terminalType", device.optString("terminalType"))
            // Any other resetStatus, including a missing one, is normalised to pending, so callers
            // only ever see pending or completed.
            if (optString("resetStatus") !in listOf("pending", "completed")) {
                put("resetStatus", "pending"); put("message", "")
            }
        }
    }

    /** Returns the reward result only while the device is online and the result is bound to the
     *  device's current revision. */
    fun rewardResult(device: JSONObject): JSONObject? {
        val result = device.optJSONObject("rewardResult") ?: return null
        return result.takeIf {
            // enabled must be a real Boolean. The revision defaults differ (-1 and -2), so a
            // revision missing on both sides never counts as a match.
            device.optBoolean("online") && it.opt("enabled") is Boolean &&
                it.optInt("revision", -1) == device.optInt("revision", -2)
        }
    }

    /** Returns the enabled state, preferring the reward result, then a fresh revision-bound report,
     *  then the configured value. */
    fun effectiveEnabled(device: JSONObject): Boolean {
        // The priority order is the revision-bound reward result, then a fresh report, then the
        // stored config.
        rewardResult(device)?.let { return it.optBoolean("enabled") }
        val reported = device.optJSONObject("reported") ?: JSONObject()
        // reportFresh counts as true when absent. The report is used only if appliedRevision
        // equals the current revision. For example, revision 7 with appliedRevision 6 falls back
        // to config, and a missing config gives false.
        return if (device.optBoolean("online") && device.optBoolean("reportFresh", true) &&
            reported.has("enabled") && device.has("revision") &&
            reported.optInt("appliedRevision", -1) == device.optInt("revision")
        ) {
            reported.optBoolean("enabled")
        } else device.optJSONObject("config")?.optBoolean("enabled") ?: false
    }

    /** Returns whether the requested revision and desired value have been confirmed by the device. */
    fun rewardConfirmed(device: JSONObject, minimumRevision: Long, target: Boolean): Boolean {
        // A negative minimumRevision, a cached snapshot, an offline device or a stale report never
        // confirms.
        if (minimumRevision < 0 || device.optBoolean("_cached") || !device.optBoolean("online") ||
            !device.optBoolean("reportFresh", true)) return false
        val observedRevision = device.optLong("revision", -1)
        // The device has not yet reached the revision the caller requested.
        if (observedRevision < minimumRevision) return false
        val reported = device.optJSONObject("reported") ?: return false
        // The device reports applying the current revision. opt returns Any, so a non-Boolean
        // enabled never equals target.
        return if (reported.optLong("appliedRevision", -1) >= observedRevision) {
            reported.opt("enabled") == target
        } else {
            // Otherwise falls back to the revision-bound reward result. applied defaults to true,
            // and error must be empty. For example, with minimumRevision 4, revision 5 and
            // appliedRevision 4, the result bound to revision 5 decides.
            val stop = rewardResult(device) ?: return false
            stop.optBoolean("applied", true) && stop.optString("error").isEmpty() &&
                stop.optBoolean("enabled") == target
        }
    }

    /** Explains, by firmware version, how automatic rewards resume after weighing. */
    fun rewardResumeHint(version: String): String = when {
        (compareVersions(version, "0.7.72") ?: -1) >= 0 ->
            "离开称重页面会立即发送结束指令，设备就绪后立即开启自动奖励；意外断连仍按原状态延时恢复。"
        (compareVersions(version, "0.7.37") ?: -1) >= 0 ->
            "称重前已开启的奖励，将在蓝牙断开30秒后自动恢复；期间重连会重新计时。主动暂停或设备异常时不自动恢复。"
        else -> "称重时暂停自动奖励。结束后请返回站架设置确认是否已恢复，需要时重新开启。"
    }

    /**
     * Returns false only when a report exists, it was made between 5 seconds ahead of now and 30
     * seconds before it, nothing is failing or active, no command is pending, the report's
     * stopRevision has caught up, and minPieces is at least 1. A report 40 seconds old blocks.
     */
    fun inspectionBlocked(feeding: JSONObject, now: Instant = Instant.now()): Boolean {
        val report = feeding.optJSONObject("report")
            ?: return true
        // Instant.parse throws on an absent or malformed timestamp; runCatching turns that into
        // null, which blocks.
        val age = runCatching {
            Duration.between(Instant.parse(feeding.optString("reportedAt")), now).seconds
        }.getOrNull()
        // isNull is also true when command is absent, so a missing command does not block.
        return age == null || age !in -5..30 || report.optBoolean("storageFailed") ||
            report.optBoolean("active") || !feeding.isNull("command") ||
            report.optInt("stopRevision") < feeding.optInt("stopRevision") ||
            (feeding.optJSONObject("config")?.optInt("minPieces") ?: 0) < 1
    }

    /**
     * Sends a header [1, ssidLen, passLen], then data frames [2, index, up to 18 bytes], then [3].
     * Lengths are UTF-8 byte counts. For example, a 10-byte SSID and a 30-byte password make 40
     * bytes, split 18/18/4, for five frames in all.
     */
    fun wifiFrames(ssid: String, password: String): List<ByteArray> {
        val ssidBytes = ssid.toByteArray(); val passBytes = password.toByteArray()
        // The limits keep both lengths and the chunk index (at most six chunks for 95 bytes)
        // within a single byte. NUL characters are rejected.
        require((1..32).contains(ssidBytes.size) && passBytes.size <= 63 &&
            !ssid.contains('\u0000') && !password.contains('\u0000')) { "" }
        return listOf(byteArrayOf(1, ssidBytes.size.toByte(), passBytes.size.toByte())) +
            (ssidBytes + passBytes).toList().chunked(18).mapIndexed { index, bytes ->
                byteArrayOf(2, index.toByte()) + bytes.toByteArray()
            } + byteArrayOf(3)
    }

    /** Builds the claim endpoint and body for a manually entered code, a device token or a
     *  scanned QR link. */
    fun claim(value: String, type: String, name: String): Pair<String, JSONObject> {
        var clean = value.trim().removePrefix("renridor:device:")
        val compact = clean.replace("-", "")
        // A plain six-digit code with no hyphens is sent directly to the claims endpoint together
        // with the name and type.
        if (clean.matches(Regex("""[0-9]{6}"""))) {
            return "terminals/claims" to JSONObject().put("code", clean).put("name", name)
                .put("terminalType", type)
        }
        // The test uses the hyphen-free form, but the body sends clean with its hyphens kept.
        if (compact.matches(Regex("", RegexOption.IGNORE_CASE))) {
            return "terminals/claims" to JSONObject().put("code", clean).put("name", name)
                .put("terminalType", type)
        }
        // For an https link, a host outside the listed ones fails the require. The scene query
        // parameter is URL-decoded and replaces clean.
        if (clean.startsWith("https://")) {
            val url = java.net.URI(clean)
            require(url.host in listOf("vendor.example", "www.vendor.example", "api.vendor.example")) {
                "不是鹦鹉管家设备二维码"
            }
            val parameter = url.rawQuery.orEmpty().split(*charArrayOf())
                .map { it.split(*charArrayOf(), limit = 2) }
                .firstOrNull { it[0] == "scene" }?.getOrNull(1)
            clean = parameter?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        }
        // Scan claims send only the scene, so name and type are not part of that body.
        require(clean.matches(Regex(""))) { "" }
        return "terminals/scan-claims" to JSONObject().put("scene", clean)
    }

    /** Compares two versions; returns null for malformed versions or numeric pre-release parts
     *  with leading zeros. */
    fun compareVersions(left: String, right: String): Int? {
        val pattern = Regex("")
        // A version that does not match the whole pattern makes the comparison null.
        val l = pattern.matchEntire(left)?.groupValues ?: return null
        val r = pattern.matchEntire(right)?.groupValues ?: return null
        val lp = l[4].split(*charArrayOf()).filter { it.isNotEmpty() }
        val rp = r[4].split(*charArrayOf()).filter { it.isNotEmpty() }
        // Numeric pre-release parts with leading zeros make the whole comparison null.
        if ((lp + rp).any { it.all(Char::isDigit) && it.length > 1 && it.startsWith("0") }) return null
        for (i in 1..3) {
            // The first three captured groups are compared as BigInteger, so very long numbers do
            // not overflow.
            val diff = java.math.BigInteger(l[i]).compareTo(java.math.BigInteger(r[i]))
            if (diff != 0) return diff
        }
        // A version without pre-release parts ranks above one with them, so 1.0.0 against 1.0.0-rc
        // gives 1.
        if (lp.isEmpty() || rp.isEmpty()) return if (lp.isEmpty()) (if (rp.isEmpty()) 0 else 1) else -1
        // Parts are compared in order. A shorter list loses when the longer one extends it.
        // Numeric parts rank below non-numeric ones, and two non-numeric parts compare lexically.
        for (i in 0 until maxOf(lp.size, rp.size)) {
            if (i >= lp.size) return -1
            if (i >= rp.size) return 1
            val a = lp[i]; val b = rp[i]
            val numeric = a.all(Char::isDigit); val other = b.all(Char::isDigit)
            val diff = when {
                numeric && other -> java.math.BigInteger(a).compareTo(java.math.BigInteger(b))
                numeric != other -> if (numeric) -1 else 1
                else -> a.compareTo(b)
            }
            if (diff != 0) return diff
        }
        return 0
    }

    /**
     * A malformed version on either side gives 0, so it is never reported as newer.
     */
    fun newer(candidate: String, installed: String): Boolean = (compareVersions(candidate, installed) ?: 0) > 0

    /** Version presentation has a deterministic priority order. */
    fun firmwareSummary(state: JSONObject, failed: Boolean = false): String = when {
        failed -> "暂时无法确认最新版本"
        state.optBoolean("_cached") -> "正在检查更新…"
        else -> state.optJSONObject("reported")?.let { reported ->
            val version = reported.optString("version")
            // Comparing the version with itself only tests whether it parses.
            if (compareVersions(version, version) == null) "等待设备上报有效的当前版本"
            else objects(state, "releases").filter { candidate ->
                (reported.optString("board").takeIf(String::isNotBlank) != null) &&
                candidate.optString("").isNotBlank() &&
                candidate.optString("board") == reported.optString("board") &&
                compareVersions(candidate.optString("version"), version) != null
            }.let { compatible ->
                if (compatible.isEmpty()) "暂无匹配硬件的可用版本"
                else if (compatible.any { newer(it.optString("version"), version) }) "" else "已是最新版本"
            }
        } ?: "等待设备上报版本"
    }

    /**
     * Cached state offers no release. Otherwise the result is the highest parseable release for
     * the reported board that is newer than the installed version, or null.
     */
    fun release(state: JSONObject): JSONObject? = if (state.optBoolean("_cached")) null
        else state.optJSONObject("reported")?.let { reported ->
            objects(state, "releases").filter { candidate ->
                (reported.optString("board").takeIf(String::isNotBlank) != null) &&
                candidate.optString("").isNotBlank() && candidate.optString("board") == reported.optString("board") &&
                newer(candidate.optString("version"), reported.optString("version"))
            }.maxWithOrNull { a, b ->
                when { newer(a.optString("version"), b.optString("version")) -> 1
                    // newer gives a total order here because the filter has already dropped
                    // unparseable versions.
                    newer(b.optString("version"), a.optString("version")) -> -1; else -> 0 }
            }
        }

    /**
     * Returns the first blocking reason, in the order checked, or null when an update may start.
     */
    fun updateBlocked(state: JSONObject): String? {
        state.optJSONObject("adminUpgrade")?.let { if (!it.optBoolean("replaceable")) return "" }
        val reported = state.optJSONObject("reported") ?: return ""
        state.optJSONObject("")?.let { active ->
            if (active.optString("requestId") != reported.optString("otaRequest") ||
                reported.optString("otaStatus") !in listOf("success","failed")
            ) return "更新正在进行中"
        }
        // Unlike the other checks, reportFresh has no default here, so an absent flag counts as
        // stale.
        if (!(state.optBoolean("online") && state.optBoolean("reportFresh")))
            return "请等待设备在线并同步状态"
        // Any sign of feeding, weighing, a feed test, servo activity, homing or arming blocks the
        // update.
        if (reported.optBoolean("feedingActive") || reported.optBoolean("bluetoothWeighing") ||
            reported.optJSONObject("feedTest")?.optBoolean("active") == true ||
            reported.optBoolean("servoAttached") || reported.optBoolean("homing") ||
            reported.optBoolean("armed")
        ) return ""
        if (reported.optString("state") == "") return "更新正在进行中"
        if (reported.optBoolean("servoRamping") ||
            reported.optBoolean("trimActive") ||
            reported.optInt("capture", -1) != -1) return ""
        return null
    }

    fun plan(id: Int, time: String, days: Int, cycles: Int, enabled: Boolean): JSONObject {
        val parts = time.split(*charArrayOf()); require(parts.size == 2) { "" }
        val hour = parts[0].toIntOrNull() ?: -1; val minute = parts[1].toIntOrNull() ?: -1
        // Accepts ids 1–8, a valid hour and minute, days 1–127 and cycles 1–10; anything else
        // throws with the message.
        require(id in 1..8 && hour in 0..23 && minute in 0..59 && days in 1..127 && cycles in 1..10) {
            "请检查时间、日期和份数（1–10）"
        }
        // Stores the time as minutes after midnight, so 07:30 becomes 450.
        return JSONObject().put("", id).put("minute", hour * 60 + minute)
            .put("days", days).put("cycles", cycles).put("enabled", enabled)
    }
}

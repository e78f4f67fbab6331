/*
 * Caches stand settings for each user and terminal path. Validated settings snapshots are stored
 * through the injected read and write callbacks, while connection status and recent live values
 * stay in two in-memory maps. save feeds all three stores. get rebuilds a cached copy from storage
 * and attaches the in-memory connection status, fresh returns a live copy received within the last
 * five seconds, and connection picks the newer of the held and supplied status. Every public
 * method first builds a key and does nothing, or returns null, when user or path is rejected.
 */
package cn.renridor.android

import org.json.JSONObject

class StandSettingsCacheStore(
    private val read: (String) -> String?,
    private val write: (String, String?) -> Unit
) {
    /**
     * Latest connection status per key, replaced only by a snapshot whose _receivedAt is not
     * older.
     */
    private val connections = mutableMapOf<String, JSONObject>()
    /**
     * Full copies of saved values that carried a finite _receivedAt, read back only by fresh.
     */
    private val live = mutableMapOf<String, JSONObject>()

    fun fresh(user: Int, path: String, now: Long = System.currentTimeMillis()): JSONObject? {
        val key = key(user, path) ?: return null
        // A missing _receivedAt yields NaN, so the age check below rejects the entry.
        val received = live[key]?.optDouble("_receivedAt", Double.NaN) ?: return null
        val age = now - received
        // now defaults to milliseconds, so 5_000 is five seconds; a timestamp in the future also
        // counts as stale, and the copy returned keeps callers from changing the held value.
        if (!age.isFinite() || age < 0 || age >= 5_000) return null
        return JSONObject(live.getValue(key).toString())
    }

    private fun key(user: Int, path: String): String? {
        // Only positive users and paths such as terminals/12/stand get a key; terminals/012/stand
        // and terminals/0/stand return null.
        if (user <= 0 || !Regex("terminals/[1-9][0-9]*/stand").matches(path)) return null
        return "stand-settings-v1:https://api.renridor.cn/api:$user:$path"
    }

    /**
     * Stored text lacking a Boolean config.enabled or a numeric revision gives null, as does a
     * parse error; org.json put with null removes the key, so _connectionStatus is absent when no
     * connection is held.
     */
    fun get(user: Int, path: String): JSONObject? = try {
        key(user, path)?.let(read)?.let(::JSONObject)
            ?.takeIf { it.optJSONObject("config")?.opt("enabled") is Boolean && it.opt("revision") is Number }
            ?.put("_connectionStatus", key(user, path)?.let { connections[it] }?.let { JSONObject(it.toString()) })
            ?.put("_cached", true)?.put("online", JSONObject.NULL)
            ?.put("reportFresh", false)
    } catch (_: Exception) {
        null
    }

    /**
     * Keeps only connection fields, plus reported.version and its firmwareVersionLabel from the
     * first of value or previous with a non-blank version, so an update without version info keeps
     * the earlier one.
     */
    private fun connectionSnapshot(value: JSONObject, previous: JSONObject? = null): JSONObject {
        val output = JSONObject()
        for (field in listOf("online", "connectedAt", "reportedAt", "serverTime", "_receivedAt")) {
            if (value.has(field)) output.put(field, value.get(field))
        }
        // Take the reported version from the value, falling back to the previous snapshot.
        sequenceOf(value, previous)
            .filterNotNull()
            .firstOrNull { item ->
                val version = item.optJSONObject("reported")?.opt("version")
                version is String && version.isNotBlank()
            }
            ?.let { source ->
                output.put(
                    "reported",
                    JSONObject().put("version", source.getJSONObject("reported").getString("version"))
                )
                val label = source.opt("firmwareVersionLabel") as? String
                if (label != null) output.put("firmwareVersionLabel", label)
            }
        return output
    }

    fun save(user: Int, path: String, value: JSONObject, allowOlder: Boolean = false) {
        val key = key(user, path) ?: return
        // Connection status is recorded before the revision check below, so a rejected older
        // revision still updates it; values returned by get carry _cached and are skipped here.
        if (!value.optBoolean("_cached") && value.opt("online") is Boolean) {
            connectionSnapshot(value, connections[key]).apply {
                if (!has("_receivedAt")) put("_receivedAt", System.currentTimeMillis())
                // Equal timestamps replace the held snapshot; a missing one compares as 0.
                if (optDouble("_receivedAt", 0.0) >= (connections[key]?.optDouble("_receivedAt", 0.0) ?: 0.0)) {
                    connections[key] = this
                }
            }
        }
        val snapshot = snapshot(value) ?: return
        // With a stored revision of 7, an incoming revision 5 is dropped unless allowOlder is set,
        // while 7 or higher goes on to be written.
        if (!allowOlder && get(user, path)?.optInt("revision", -1)?.let { it > value.optInt("revision") } == true) return
        if (value.optDouble("_receivedAt", Double.NaN).isFinite()) live[key] = JSONObject(value.toString())
        val text = snapshot.toString()
        // Skips the write when the stored text is already identical.
        if (read(key) != text) write(key, text)
    }

    fun connection(user: Int, path: String, fallback: JSONObject?): JSONObject? {
        val candidate = key(user, path)?.let(connections::get)
        // A tie in _receivedAt keeps the fallback.
        return if (candidate != null && candidate.optDouble("_receivedAt", 0.0) > (fallback?.optDouble("_receivedAt", 0.0) ?: 0.0)) {
            connectionSnapshot(candidate, fallback)
        } else {
            fallback
        }
    }

    fun remove(user: Int, path: String) {
        // Clears both in-memory entries and passes null to write for the stored key.
        key(user, path)?.let { connections.remove(it); live.remove(it); write(it, null) }
    }

    companion object {
        /**
         * Returns null for cached or incomplete values; otherwise copies a fixed set of settings
         * fields, a subset of reported and a _displayStatus block.
         */
        fun snapshot(value: JSONObject): JSONObject? {
            if (value.optBoolean("_cached") ||
                value.optJSONObject("config")?.opt("enabled") !is Boolean ||
                value.opt("revision") !is Number
            ) return null
            return JSONObject().apply {
                for (field in listOf("revision", "config", "name", "firmwareVersionLabel", "firmwareTesting", "autoUpdate", "autoUpdateWindow", "settingsPresets", "productVariant", "productName", "capabilities")) {
                    if (value.has(field)) put(field, value.get(field))
                }
                // config.enabled is replaced by the result of DeviceProtocol.effectiveEnabled, on
                // a new object so the input stays unchanged.
                val config = JSONObject(value.getJSONObject("config").toString())
                    .put("enabled", DeviceProtocol.effectiveEnabled(value))
                put("config", config)
                val source = value.optJSONObject("reported") ?: JSONObject()
                put("reported", JSONObject().apply {
                    for (field in listOf("enabled", "appliedRevision", "offlineAutoStart", "board", "version")) {
                        if (source.has(field)) put(field, source.get(field))
                    }
                })
                put("_displayStatus", JSONObject().apply {
                    for (field in listOf("online", "reportFresh", "productVariant", "revision")) {
                        if (value.has(field)) put(field, value.get(field))
                    }
                    put("config", JSONObject().put("enabled", config.opt("enabled")))
                    put("reported", JSONObject().apply {
                        for (field in listOf("state", "error", "enabled", "appliedRevision", "board", "baselineReady", "occupied", "sensorRecovery", "sensorRecoveryPaused", "sampleFreshA", "sampleFreshB")) {
                            if (source.has(field)) put(field, source.get(field))
                        }
                    })
                })
            }
        }
    }
}

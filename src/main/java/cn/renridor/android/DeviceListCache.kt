/*
 * Keeps one in-memory device list per scope and serves it back for thirty minutes after saving. A
 * caller reads revision, fetches rows, then passes that revision to save, so any invalidate in
 * between makes save return false. changesIdentity sorts request paths and methods into those that
 * alter device identity.
 */
package cn.renridor.android

import org.json.JSONObject

// Last-known device list for one scope, readable for a limited time after saving.
// Only a fixed set of row fields is stored, plus a reduced runtime status marked
// "_cached" for rows that are neither revoked nor pending deletion.
object DeviceListCache {
    private val fields = listOf(
        "id", "name", "terminalType",
        "terminalTypeLabel", "hardwareId", "bluetoothName", "deviceId", "revoked", "deletionPending",
        "networkRecovery", "message", "resetStatus"
    )
    private data class Entry(val scope: String, val rows: List<String>, val savedAt: Long)

    private var entry: Entry? = null

    // Bumped on every invalidation; a save started before it is rejected.
    @Volatile
    var revision = 0L
        private set

    @Synchronized
    fun read(scope: String?, now: Long = System.currentTimeMillis()): List<JSONObject>? {
        // Holds a single entry, so saving another scope replaces it.
        val cached = entry ?: return null
        if (scope == null || cached.scope != scope) return null
        val age = now - cached.savedAt
        // Ages from 0 to 1,799,999 ms pass: saved at 1000, a read at 1801000 gets null, and so
        // does a read with now earlier than savedAt.
        if (age !in 0..(1800000L - 1)) return null
        // Each read parses the stored strings again, so callers get fresh objects.
        return cached.rows.map { JSONObject(it) }
    }

    @Synchronized
    fun save(scope: String?, rows: List<JSONObject>, expectedRevision: Long,
             now: Long = System.currentTimeMillis()): Boolean {
        // A null or empty scope is never cached.
        if (scope.isNullOrEmpty() || expectedRevision != revision) return false
        // The still-valid cached rows for this scope go to retainDeviceRuntime; an expired or
        // other-scope entry gives it an empty list.
        val stored = retainDeviceRuntime(rows, read(scope, now) ?: emptyList()).map { row ->
            val slim = JSONObject()
            for (key in fields) if (row.has(key)) slim.put(key, row.get(key))
            val runtimeStatus = row.optJSONObject("runtimeStatus")
            if (!row.optBoolean("revoked") && !row.optBoolean("deletionPending") &&
                runtimeStatus != null && runtimeStatus.opt("online") is Boolean &&
                (runtimeStatus.opt("connectedAt") is String || runtimeStatus.opt("reportedAt") is String)
            ) {
                val fallback = JSONObject().put("online", runtimeStatus.getBoolean("online")).put("_cached", true)
                for (key in listOf("reportedAt", "connectedAt", "serverTime", "_receivedAt")) {
                    val value = runtimeStatus.opt(key)
                    // Because && binds tighter than ||, String values are kept for all four keys
                    // and a Number only for _receivedAt.
                    if (value is String || key == "_receivedAt" && value is Number) fallback.put(key, value)
                }
                val reported = runtimeStatus.optJSONObject("reported")
                    ?.optString("version")
                    ?.takeIf { it.isNotBlank() }
                // firmwareVersionLabel is copied only alongside a non-blank reported version.
                if (reported != null) {
                    fallback.put("reported", JSONObject().put("version", reported))
                    (runtimeStatus.opt("firmwareVersionLabel") as? String)?.let {
                        fallback.put("firmwareVersionLabel", it)
                    }
                }
                slim.put("runtimeStatus", fallback)
            }
            slim.toString()
        }
        entry = Entry(scope, stored, now)
        return true
    }

    @Synchronized
    fun invalidate() {
        revision += 1
        entry = null
    }

    /**
     * GET never counts. A bare terminals/12 counts only for DELETE, and terminals/12/name for any
     * other method. matches needs the whole path, so terminals/12/name/x gives false.
     */
    fun changesIdentity(path: String, method: String): Boolean = method != "GET" && (
        path == "terminals/claims" ||
            method == "DELETE" && path.matches(Regex("terminals/[0-9]+")) ||
            path.matches(Regex("terminals/[0-9]+/(name|revoke)"))
    )
}

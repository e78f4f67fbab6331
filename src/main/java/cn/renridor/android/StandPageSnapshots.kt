/*
 * Caches JSON snapshots of stand feeding and auto-weight pages in private SharedPreferences, keyed
 * by scope and path. Call initialize first; until then prefs is null, get returns null, and save
 * and remove do nothing. save runs the live page through capture, which rejects unsuitable pages
 * and strips live state. get returns a stored copy only if it still carries _cached and a numeric
 * revision.
 */
package cn.renridor.android

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object StandPageSnapshots {
    private const val schemaVersion = 1
    private const val prefsName = "stand-pages-v1"
    private var prefs: SharedPreferences? = null
    fun initialize(context: Context) {
        if (prefs == null) prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }
    /**
     * Returns null when scope is null or blank, or when the whole path isn't terminals/<positive
     * number>/stand/feeding or auto-weight. For example, scope "a" with
     * "terminals/7/stand/feeding" gives "stand-page-v1:a|terminals/7/stand/feeding".
     */
    private fun key(scope: String?, path: String): String? = scope?.takeIf {
        it.isNotBlank() && Regex("""terminals/[1-9][0-9]*/stand/(feeding|auto-weight)""").matches(path)
    }?.let { "stand-page-v$schemaVersion:$it|$path" }
    /**
     * runCatching turns unparseable stored text into null instead of throwing.
     */
    fun get(scope: String?, path: String): JSONObject? = runCatching {
        key(scope, path)?.let { prefs?.getString(it, null) }?.let(::JSONObject)
    }.getOrNull()?.takeIf {
        it.optBoolean("_cached") && it.opt("revision") is Number
    }
    @Throws(JSONException::class)
    fun capture(value: JSONObject, path: String): JSONObject? {
        // Auto-weight paths need only a Boolean enabled; any other path needs a config object and
        // an events array.
        if (value.optBoolean("_cached") || value.optBoolean("accepted") || value.opt("revision") !is Number) return null
        when {
            path.endsWith("/auto-weight") -> if (value.opt("enabled") !is Boolean) return null
            value.optJSONObject("config") == null || value.optJSONArray("events") == null -> return null
        }
        // Cached copies drop live connection state and timestamps
        val copy = JSONObject(value.toString())
            .put("_cached", true)
            .put("online", JSONObject.NULL)
            .put("reportFresh", false)
        listOf("_receivedAt", "serverTime", "reportedAt").forEach(copy::remove)
        if (path.endsWith("/feeding")) {
            copy.put("command", JSONObject.NULL)
            copy.optJSONObject("report")?.let { report ->
                val stable = JSONObject()
                listOf("revision", "stopRevision", "lastCommand", "storageFailed").forEach {
                    if (report.has(it)) stable.put(it, report.get(it))
                }
                copy.put("report", stable)
            }
            // Only finished jobs are kept in the snapshot
            val jobs = value.optJSONArray("jobs")
            copy.put("jobs", JSONArray().also { terminal ->
                jobs?.let { source ->
                    for (index in 0 until source.length()) {
                        val job = source.getJSONObject(index)
                        // A job with no status reads as an empty string and is kept; an element
                        // that isn't an object makes getJSONObject throw. Missing jobs still give
                        // an empty array.
                        if (job.optString("status") !in setOf("pending", "running", "waiting")) terminal.put(job)
                    }
                }
            })
        }
        return copy
    }
    @Throws(JSONException::class)
    fun save(scope: String?, path: String, value: JSONObject) {
        val storageKey = key(scope, path) ?: return
        val encoded = capture(value, path)?.toString() ?: return
        // Skips the write when the stored text already matches; apply commits asynchronously.
        if (prefs?.getString(storageKey, null) != encoded) prefs?.edit()?.putString(storageKey, encoded)?.apply()
    }
    fun remove(user: Int, path: String) {
        val editor = prefs?.edit() ?: return
        // Drops, across all scopes, each key that contains |user| and ends in path plus /feeding
        // or /auto-weight.
        prefs?.all?.keys.orEmpty().filter {
            "|$user|" in it && (it.endsWith("$path/feeding") || it.endsWith("$path/auto-weight"))
        }.forEach(editor::remove)
        editor.apply()
    }
}

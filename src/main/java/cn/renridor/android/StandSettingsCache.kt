/*
 * Forwards reads, saves and removals to one lazily created StandSettingsCacheStore backed by
 * shared preferences. Before initialize, get and fresh return null, save does nothing and
 * connection returns its fallback.
 */
package cn.renridor.android

import android.content.Context
import org.json.JSONObject

object StandSettingsCache {
    private var storage: StandSettingsCacheStore? = null

    fun initialize(context: Context) {
        StandPageSnapshots.initialize(context)
        // Page snapshots are initialized on every call, but only the first call builds the store.
        if (storage != null) return
        val prefs = context.applicationContext.getSharedPreferences("stand-settings-v1", Context.MODE_PRIVATE)
        storage = StandSettingsCacheStore(
            { key -> prefs.getString(key, null) },
            { key, value ->
                prefs.edit().also { editor ->
                    if (value == null) editor.remove(key) else editor.putString(key, value)
                }.apply()
            },
        )
    }

    fun get(user: Int, path: String) = storage?.get(user, path)

    fun fresh(user: Int, path: String) = storage?.fresh(user, path)

    fun connection(user: Int, path: String, fallback: JSONObject?) =
        storage?.connection(user, path, fallback) ?: fallback

    fun save(user: Int, path: String, value: JSONObject, allowOlder: Boolean = false) {
        storage?.save(user, path, value, allowOlder)
    }

    fun remove(user: Int, path: String) {
        storage?.remove(user, path)
        // Clears the matching page snapshot even when the store is uninitialized.
        StandPageSnapshots.remove(user, path)
    }
}

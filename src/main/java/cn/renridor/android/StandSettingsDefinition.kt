/*
 * Parses the stand-parameters.json asset once, then returns that same JSONObject instance on every
 * later call.
 */
package cn.renridor.android

import android.content.Context
import org.json.JSONObject

object StandSettingsDefinition {
    private var cached: JSONObject? = null
    fun value(context: Context): JSONObject {
        cached?.let { return it }
        return JSONObject(context.assets.open("stand-parameters.json").bufferedReader().use { it.readText() })
            .also { cached = it }
    }
}

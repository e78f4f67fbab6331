// Stands in for a Home Assistant server on the home network, which the cloud reaches for an account's smart-home
// entities: its REST API's /api/, /api/states/<entity_id> and /api/history/period/<start>, behind one long-lived
// access token (Authorization: Bearer <token>). A small HTTP server on 127.0.0.1 with a few entities whose states
// follow the time of day (China Standard Time), reported in five-minute steps; their history is those steps.
package cn.renridor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

/** A Home Assistant that takes [token]; start() it and give the cloud its [url]. */
class HomeAssistantStandIn(private val token: String) {
    private class Entity(val id: String, val name: String, val unit: String?, val value: (hourOfDay: Double) -> String)

    private val entities = listOf(
        Entity("sensor.living_room_temperature", "客厅温度", "°C") { "%.1f".format(Locale.ROOT, 24 + 3 * sin(2 * PI * (it - 9) / 24)) },
        Entity("sensor.living_room_humidity", "客厅湿度", "%") { "%.0f".format(Locale.ROOT, 55 + 10 * cos(2 * PI * it / 24)) },
        Entity("sensor.bird_room_temperature", "鸟房温度", "°C") { "%.1f".format(Locale.ROOT, 26 + 1.5 * sin(2 * PI * it / 12)) },
        Entity("switch.bird_room_lamp", "鸟房灯", null) { if (it >= 7 && it < 19) "on" else "off" },
    ).associateBy { it.id }
    private var server: HttpServer? = null

    /** "http://127.0.0.1:<port>", the address the user types into the app. */
    val url: String get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun start(): HomeAssistantStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> try { respond(exchange) } finally { exchange.close() } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimEnd('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (status, body) = when {
            exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to "401: Unauthorized"
            path == "/api" -> 200 to JSONObject().put("message", "API running.")
            path.startsWith("/api/states/") -> entities[path.removePrefix("/api/states/")]?.let { 200 to stateJson(it, Instant.now()) }
                ?: (404 to JSONObject().put("message", "Entity not found."))
            path.startsWith("/api/history/period/") -> {
                val start = Instant.parse(URLDecoder.decode(path.removePrefix("/api/history/period/"), "UTF-8"))
                val end = query["end_time"]?.let(Instant::parse) ?: Instant.now()
                200 to JSONArray(query["filter_entity_id"].orEmpty().split(',').mapNotNull(entities::get).map { history(it, start, end) })
            }
            else -> 404 to JSONObject().put("message", "Not found.")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The entity's state in the five-minute step that holds [at]. */
    private fun valueAt(entity: Entity, at: Instant): String {
        val stepStart = at.epochSecond - Math.floorMod(at.epochSecond, STEP_SECONDS)
        return entity.value((Math.floorMod(stepStart + CHINA_OFFSET_SECONDS, DAY_SECONDS)) / 3600.0)
    }

    /** As Home Assistant reports a state: last_changed is the start of the step where it took this value. */
    private fun stateJson(entity: Entity, at: Instant): JSONObject {
        val value = valueAt(entity, at)
        var changed = Instant.ofEpochSecond(at.epochSecond - Math.floorMod(at.epochSecond, STEP_SECONDS))
        while (at.epochSecond - changed.epochSecond < DAY_SECONDS && valueAt(entity, changed.minusSeconds(STEP_SECONDS)) == value) {
            changed = changed.minusSeconds(STEP_SECONDS)
        }
        return change(entity, value, changed)
    }

    /** The state at [start], then each change until [end]. */
    private fun history(entity: Entity, start: Instant, end: Instant): JSONArray {
        val changes = JSONArray().put(change(entity, valueAt(entity, start), start))
        var last = valueAt(entity, start)
        var at = Instant.ofEpochSecond(start.epochSecond - Math.floorMod(start.epochSecond, STEP_SECONDS) + STEP_SECONDS)
        while (at.isBefore(end)) {
            val value = valueAt(entity, at)
            if (value != last) changes.put(change(entity, value, at))
            last = value
            at = at.plusSeconds(STEP_SECONDS)
        }
        return changes
    }

    private fun change(entity: Entity, value: String, at: Instant): JSONObject =
        JSONObject().put("entity_id", entity.id).put("state", value)
            .put("attributes", JSONObject().put("friendly_name", entity.name).put("unit_of_measurement", entity.unit))
            .put("last_changed", at.toString()).put("last_updated", at.toString())

    private companion object {
        const val STEP_SECONDS = 300L
        const val DAY_SECONDS = 86_400L
        const val CHINA_OFFSET_SECONDS = 8 * 3600L
    }
}

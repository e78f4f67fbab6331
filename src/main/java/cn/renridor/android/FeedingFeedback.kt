/*
 * Reconciles JSON snapshots of feeding and auto-weight state that arrive from replies and polls,
 * and turns a held snapshot into status text. mergeFeedingSnapshot and mergeAutoWeightSnapshot
 * each take the held snapshot and an incoming one. They return one of the two, or a copy that
 * combines both, and use revision, stopRevision and id counters to drop stale data.
 * feedingNeedsFastRefresh, latestFeedingProgress and feedingConnectionOnline read the merged
 * feeding snapshot, and autoWeightFeedback reads the merged auto-weight one. Merges copy through
 * toString before calling put, so neither input object is modified.
 */
package cn.renridor.android

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

/**
 * The merge handles three cases: an accepted feeding-start reply, any other accepted reply
 * carrying config, and a polled state. Returning current unchanged means the incoming data is
 * judged stale.
 */
fun mergeFeedingSnapshot(current: JSONObject, incoming: JSONObject): JSONObject {
    val jobMax: (JSONObject) -> Int = { value -> objects(value, "jobs").maxOfOrNull { it.optInt("id") } ?: 0 }
    if (incoming.optBoolean("accepted") && incoming.optString("operation") == "feeding-start") {
        val job = incoming.optJSONObject("job") ?: return current
        val currentCommandId = current.optJSONObject("report")?.optInt("lastCommand") ?: 0
        val pendingId = current.optJSONObject("command")?.optInt("id") ?: 0
        // A started job must be newer than every id already known. Example: a lastCommand of 7, a
        // pending command of 9 and a highest job id of 8 give 9, so a job with id 9 is dropped and
        // one with id 10 is kept.
        val freshest = maxOf(currentCommandId, pendingId, jobMax(current))
        if (job.optInt("id") <= freshest || incoming.optInt("stopRevision") < current.optInt("stopRevision")) return current
        // The new job goes ahead of the held jobs, and the reply's command replaces the pending
        // one, or JSON null when the reply has none.
        return JSONObject(current.toString())
            .put("jobs", JSONArray(listOf(job).plus(objects(current, "jobs"))))
            .put("command", incoming.opt("command") ?: JSONObject.NULL)
            .put("stopRevision", incoming.getInt("stopRevision"))
    }
    if (incoming.optBoolean("accepted")) {
        // An equal revision counts as stale, so a repeated accepted reply is ignored.
        if (incoming.optInt("revision") <= current.optInt("revision")) return current
        return JSONObject(current.toString())
            .put("revision", incoming.getInt("revision"))
            .put("config", incoming.getJSONObject("config"))
    }
    // A poll that is behind on either counter, or whose highest job id is lower, is dropped whole.
    if (incoming.optInt("revision") < current.optInt("revision")
        || incoming.optInt("stopRevision") < current.optInt("stopRevision")
        || jobMax(incoming) < jobMax(current)
    ) return current
    // A missing or unparsable reportedAt yields null instead of throwing.
    val parsed: (JSONObject) -> Instant? = { value ->
        runCatching { Instant.parse(value.optString("reportedAt")) }.getOrNull()
    }
    val currentAt = parsed(current)
    val incomingAt = parsed(incoming)
    val observed = listOf("revision", "stopRevision", "lastCommand")
    // True when any counter inside the incoming report is below the held report's; a missing
    // report counts as 0.
    val sequenceRegression = observed.any { key ->
        (incoming.optJSONObject("report")?.optInt(key) ?: 0) <
            (current.optJSONObject("report")?.optInt(key) ?: 0)
    }
    // An older or unstamped report must not replace the newer one already held.
    if (sequenceRegression || currentAt != null && (incomingAt == null || incomingAt < currentAt)) {
        // If nothing outside the report is newer, the held snapshot stays. Otherwise the newer
        // top-level state is taken, but report, reportedAt and events are kept from current.
        // Example: held 10:00, incoming 09:59 with a higher revision gives the new revision with
        // the old report.
        if (jobMax(incoming) == jobMax(current)
            && incoming.optInt("revision") == current.optInt("revision")
            && incoming.optInt("stopRevision") == current.optInt("stopRevision")
        ) return current
        return JSONObject(incoming.toString())
            .put("report", current.optJSONObject("report"))
            .put("reportedAt", current.opt("reportedAt"))
            .put("events", current.optJSONArray("events"))
    }
    // With no regression and a report at least as new, the poll replaces the held snapshot
    // entirely.
    return incoming
}

/**
 * Poll faster while a command is pending, while the report shows an active run, or while a
 * requested stop is ahead of the report's stopRevision.
 */
fun feedingNeedsFastRefresh(value: JSONObject): Boolean {
    val report = value.optJSONObject("report")
    return value.optJSONObject("command") != null
        || report?.optBoolean("active") == true
        || value.optInt("stopRevision") > 0
        && (report?.optInt("stopRevision", 0) ?: 0) < value.optInt("stopRevision")
}

/**
 * Takes the highest-id job and its event with source 0, or the first event when there are no jobs.
 * An unconfirmed stop has priority, then pending and stopped jobs, then event progress, then the
 * bare job status.
 */
fun latestFeedingProgress(value: JSONObject): String? {
    val job = objects(value, "jobs").maxByOrNull { it.optInt("id") }
    val event = if (job == null) objects(value, "events").firstOrNull()
    else objects(value, "events").firstOrNull {
        it.optInt("source") == 0 && it.optInt("id") == job.optInt("id")
    }
    return when {
        value.optInt("stopRevision") > (value.optJSONObject("report")?.optInt("stopRevision", 0) ?: 0) ->
            "停止请求已发送，等待设备确认"
        job?.optString("status") == "pending" -> "已提交，等待设备接收"
        // Without a report stopRevision the value is -1, so the waiting text shows for any
        // non-negative stopRevision.
        job?.optString("status") == "stopped" ->
            if ((value.optJSONObject("report")?.optInt("stopRevision", -1) ?: -1) >= value.optInt("stopRevision")) "已停止"
            else "停止请求已发送，等待设备确认"
        event != null -> "${deviceStateLabel(event.optString("state"))} · ${event.optInt("completed")}/${event.optInt("target")} ${if (event.optBoolean("autoOutlet")) "份" else "次动作"}"
        job != null -> deviceStateLabel(job.optString("status"))
        else -> null
    }
}

/**
 * Null means unknown: a snapshot marked _cached gives null, and so does a non-Boolean online
 * value.
 */
fun feedingConnectionOnline(snapshot: JSONObject): Boolean? = if (snapshot.optBoolean("_cached")) null
else snapshot.opt("online") as? Boolean

/**
 * Older revisions are always ignored. An accepted save with a new revision takes its enabled flag
 * and drops any held deviceResult.
 */
fun mergeAutoWeightSnapshot(current: JSONObject, incoming: JSONObject): JSONObject {
    if (incoming.optInt("revision") < current.optInt("revision")) return current
    if (incoming.optBoolean("accepted")) {
        if (incoming.optInt("revision") == current.optInt("revision")) return current
        return JSONObject(current.toString()).apply {
            put("revision", incoming.optInt("revision"))
            put("enabled", incoming.optBoolean("enabled"))
            remove("deviceResult")
        }
    }
    val currentResult = current.optJSONObject("deviceResult")
    val incomingResult = incoming.optJSONObject("deviceResult")
    // If revisions match and the held result confirms this revision, a poll lacking a result keeps
    // it. A held failure is replaced, and a held success is kept unless the poll also reports
    // success.
    if (incoming.optInt("revision") == current.optInt("revision")
        && currentResult != null
        && currentResult.optInt("revision") == current.optInt("revision")
    ) {
        if (incomingResult == null) return JSONObject(incoming.toString()).put("deviceResult", currentResult)
        if (!currentResult.optBoolean("applied") || currentResult.optString("error").isNotEmpty()) return incoming
        if (incomingResult.optBoolean("applied") && incomingResult.optString("error").isEmpty()) return incoming
        return JSONObject(incoming.toString()).put("deviceResult", currentResult)
    }
    return incoming
}

/**
 * Any non-null pending, true or false, shows the saving text. A result counts only when its
 * revision matches, and failure outranks success.
 */
fun autoWeightFeedback(value: JSONObject, pending: Boolean? = null): String {
    if (pending != null) return "正在保存…"
    val result = value.optJSONObject("deviceResult")
    if (result != null && result.optInt("revision") == value.optInt("revision")) {
        if (!result.optBoolean("applied") || result.optString("error").isNotEmpty()) return "设备应用失败，请重试"
        if (result.optBoolean("enabled") == value.optBoolean("enabled")) return "设备已应用"
    }
    // Only an explicit false for deviceResultSupported selects the unsupported text.
    return if (value.opt("deviceResultSupported") == false) "已保存，当前固件暂不提供执行确认"
    else "已保存，等待设备同步"
}

/*
 * Shows and edits a terminal's stand companion state, which covers training plans, audio or text
 * materials, and material groups, all read from one status JSON served by the device API.
 * StandCompanion loads that status when it enters the screen and keeps a five-minute process-wide
 * copy per account scope and terminal. It shows the status in three tabs, with bottom-sheet
 * editors and a delete confirmation. Plan writes post to the companion path and adopt the status
 * they return. Material and group writes post to the materials endpoint and then read the status
 * again. Writes run only while a freshly loaded status is shown and no other write is in flight,
 * and results are applied only if the account scope is unchanged.
 */
package cn.renridor.android

import android.app.TimePickerDialog
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CancellationException

// Last companion status per scope, stored with the time it was received.
private val companionCache = mutableMapOf<String, Pair<Long, String>>()

/**
 * Every piece of editor and status state is keyed on cacheKey, so switching account scope or
 * terminal id resets it all to its initial values.
 */
@Composable
internal fun StandCompanion(api: RenriDorApiClient, user: AppUser, id: Int) {
    // Null when the client reports no scope; then nothing is cached, valid() is false, and loads
    // and writes return without doing anything.
    val cacheKey = api.deviceListScope(user)?.let { "$it|companion|$id" }
    // A cached status is reused for at most five minutes.
    val cached = remember(cacheKey) {
        cacheKey?.let { companionCache[it] }
            ?.takeIf { System.currentTimeMillis() - it.first in 0..300_000 }
            ?.let { JSONObject(it.second) }
    }
    // Starts from the cached status, but fresh starts false, so a cached status can be viewed and
    // refreshed yet not edited until load() succeeds.
    var value by remember(cacheKey) { mutableStateOf(cached) }
    var busy by remember(cacheKey) { mutableStateOf(false) }
    // True only after accept() stores a server result, and reset on any failed read or write;
    // every edit, create and delete control requires it.
    var fresh by remember(cacheKey) { mutableStateOf(false) }
    var error by remember(cacheKey) { mutableStateOf("") }
    var notice by remember(cacheKey) { mutableStateOf("") }
    var tab by remember(cacheKey) { mutableIntStateOf(0) }
    // Which editor sheet is open: "plan", "group", or any other non-null value for a material;
    // null means closed.
    var editor by remember(cacheKey) { mutableStateOf<String?>(null) }
    // An empty id marks a new entry, both in the sheet title and in the id sent to the server.
    var editId by remember(cacheKey) { mutableStateOf("") }
    var plan by remember(cacheKey) { mutableStateOf(JSONObject()) }
    var name by remember(cacheKey) { mutableStateOf("") }
    var text by remember(cacheKey) { mutableStateOf("") }
    var source by remember(cacheKey) { mutableStateOf("xiaozhi") }
    var materialIds by remember(cacheKey) { mutableStateOf<List<String>>(emptyList()) }
    // Kind and id of the entry awaiting delete confirmation; non-null shows the dialog.
    var deleting by remember(cacheKey) { mutableStateOf<Pair<String, String>?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val path = "terminals/$id/stand/companion"

    // The account scope may change while a request is running; results are only applied if it still matches.
    fun valid(): Boolean =
        cacheKey != null && cacheKey == api.deviceListScope(user)?.let { "$it|companion|$id" }

    // Shows the result, marks it fresh and stores it as text with the current time, so the
    // five-minute window restarts on every successful read or write.
    fun accept(result: JSONObject) {
        value = result
        fresh = true
        if (cacheKey != null) {
            companionCache[cacheKey] = System.currentTimeMillis() to result.toString()
        }
    }

    // Skips while a write is running, because busy is set only by writes; load itself never sets
    // busy, so repeated refresh taps can overlap.
    suspend fun load() {
        if (busy || !valid()) return
        try {
            val result = api.deviceRequest(path, user.id)
            if (valid()) {
                accept(result)
                error = ""
            }
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown so leaving the screen is not reported as a read
            // error.
            if (e is CancellationException) throw e
            if (valid()) {
                fresh = false
                error = e.message ?: "读取失败"
                // Any read failure evicts the cached copy, so the next visit does not reuse
                // possibly stale data.
                companionCache.remove(cacheKey)
                // For these statuses the shown status and any open editor are dropped, leaving
                // only the refresh button.
                if (e is DeviceHttpException && e.status in listOf(401, 403, 404)) {
                    value = null
                    editor = null
                }
            }
        }
    }

    // Sends a companion action and takes the returned status as the new state; close also shuts
    // the editor on success.
    fun act(body: JSONObject, close: Boolean = false) {
        if (busy || !fresh || !valid()) return
        busy = true
        error = ""
        scope.launch {
            try {
                // The body is mutated in place to add a new 32-character hex key (a UUID without
                // hyphens) for each call.
                val result = api.deviceRequest(
                    path,
                    user.id,
                    "POST",
                    body.put("requestKey", UUID.randomUUID().toString().replace("-", ""))
                )
                if (valid()) {
                    accept(result)
                    notice = "已保存"
                    if (close) editor = null
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (valid()) {
                    fresh = false
                    // The write's outcome is unknown here, so fresh goes false and the user must
                    // reload before writing again.
                    error = e.message ?: "操作结果尚未确认，请重试"
                }
            } finally {
                // Runs even when the scope changed meanwhile, so the guard cannot stay stuck on.
                busy = false
            }
        }
    }

    // Posts to the materials endpoint under suffix, which is "" for a text material, "/upload",
    // "/groups", "/delete" or "/groups/delete", and then reads the whole status again because the
    // post's response is not used.
    fun material(body: JSONObject, suffix: String = "", close: Boolean = false) {
        if (busy || !fresh || !valid()) return
        busy = true
        error = ""
        scope.launch {
            try {
                api.deviceRequest(
                    "terminals/$id/training/materials$suffix",
                    user.id,
                    "POST",
                    body.put("revision", value!!.getJSONObject("materials").getInt("revision"))
                )
                // The second request is inside the same try, so a failed reread also marks the
                // state not fresh even though the post succeeded.
                val result = api.deviceRequest(path, user.id)
                if (valid()) {
                    accept(result)
                    notice = "素材已保存"
                    if (close) editor = null
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (valid()) {
                    fresh = false
                    error = e.message ?: "素材操作未成功"
                }
            } finally {
                busy = false
            }
        }
    }

    // Audio picked from the system picker is uploaded at once with the current name field, and the
    // sheet closes on success.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) scope.launch {
                try {
                    val audio = withContext(Dispatchers.IO) {
                        // Reading runs on the IO dispatcher; a null stream yields null and the
                        // launch ends with no message.
                        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    } ?: return@launch
                    material(
                        JSONObject()
                            .put("name", name)
                            .put("audio", Base64.encodeToString(audio, Base64.NO_WRAP)),
                        "/upload",
                        true
                    )
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    if (valid()) error = e.message ?: "读取失败"
                }
            }
        }

    // Both lists are rebuilt from value on each recomposition, so they follow the latest accepted
    // status.
    val items = value?.optJSONObject("materials")?.optJSONArray("items").objects()
    val groups = value?.optJSONObject("materials")?.optJSONArray("groups").objects()

    // Copies plan through its text form before the put, so the state gets a new object and the
    // sheet recomposes; a put on the existing object would leave the reference unchanged.
    fun setPlan(key: String, entry: Any) {
        plan = JSONObject(plan.toString()).put(key, entry)
    }

    // Parses "HH:mm" for the dialog's start time, falling back to 10 and 0 for missing or
    // non-numeric parts, and uses a 24-hour clock. Choosing 9:05 reports "09:05".
    fun timePicker(current: String, onTime: (String) -> Unit) {
        val parts = current.split(':')
        TimePickerDialog(
            context,
            { _, hour, minute -> onTime(String.format("%02d:%02d", hour, minute)) },
            parts.getOrNull(0)?.toIntOrNull() ?: 10,
            parts.getOrNull(1)?.toIntOrNull() ?: 0,
            true
        ).show()
    }

    // Plans may point at a group that no longer exists; they then get the fallback label instead
    // of a blank.
    fun groupLabel(groupId: String): String =
        groups.firstOrNull { it.optString("id") == groupId }?.optString("name") ?: "素材组已移除"

    // Edits a copy of the plan's config, so cancelling leaves the shown status untouched. A new
    // plan starts enabled at 10:00 with 3 rounds, a 15-second interval, volume 60 and the first
    // group, or "" when no groups exist.
    fun editPlan(item: JSONObject? = null) {
        editId = item?.optString("id") ?: ""
        plan = item?.getJSONObject("config")?.let { JSONObject(it.toString()) }
            ?: JSONObject()
                .put("enabled", true)
                .put("materialGroupId", groups.firstOrNull()?.optString("id") ?: "")
                .put("time", "10:00")
                .put("rounds", 3)
                .put("intervalSeconds", 15)
                .put("volume", 60)
        error = ""
        editor = "plan"
    }

    // A new material defaults to the "xiaozhi" source with empty name and text.
    fun editMaterial(item: JSONObject? = null) {
        editId = item?.optString("id") ?: ""
        name = item?.optString("name") ?: ""
        text = item?.optString("text") ?: ""
        source = item?.optString("source") ?: "xiaozhi"
        error = ""
        editor = "material"
    }

    // The member ids are copied into a Kotlin list so checkbox toggles can replace it as a new
    // immutable value.
    fun editGroup(item: JSONObject? = null) {
        editId = item?.optString("id") ?: ""
        name = item?.optString("name") ?: ""
        materialIds = item?.optJSONArray("materialIds")
            ?.let { ids -> (0 until ids.length()).map { ids.getString(it) } }
            ?: emptyList()
        error = ""
        editor = "group"
    }

    // Reruns when cacheKey changes, so a new scope or terminal triggers its own load.
    LaunchedEffect(cacheKey) { load() }

    StandSubpageSection {
        if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
        if (notice.isNotEmpty()) Text(notice)
        val status = value
        if (status == null) {
            // Refresh is offered when there is no status to show, or when the shown status is
            // not fresh. Otherwise writes refresh the status.
            TextButton({ scope.launch { load() } }, enabled = !busy) { Text("刷新") }
        } else {
            // A status that is shown but not fresh offers a refresh, because every write control
            // is disabled until it is reloaded.
            if (!fresh) TextButton({ scope.launch { load() } }, enabled = !busy) { Text("刷新") }
            Row {
                listOf("训练计划", "素材", "素材组").forEachIndexed { index, label ->
                    TextButton({ tab = index }) { Text(label) }
                }
            }
            // Index 0 is plans and 1 is materials; any other index shows groups.
            when (tab) {
                0 -> {
                    // Each card shows the plan's time and group name, for example "10:00 · "
                    // followed by the group's name.
                    status.optJSONObject("training")?.optJSONArray("plans").objects().forEach { item ->
                        val config = item.optJSONObject("config") ?: JSONObject()
                        CompanionListCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "${config.optString("time")} · ${groupLabel(config.optString("materialGroupId"))}",
                                    Modifier.weight(1f)
                                )
                                CompanionEditButton("编辑", !busy && fresh) { editPlan(item) }
                                TextButton(
                                    { deleting = "plan" to item.optString("id") },
                                    enabled = !busy && fresh
                                ) { Text("删除") }
                            }
                        }
                    }
                    TextButton({ editPlan() }, enabled = !busy && fresh) { Text("新建训练计划") }
                }

                1 -> {
                    items.forEach { item ->
                        CompanionListCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(item.optString("name"), Modifier.weight(1f))
                                CompanionEditButton("编辑", !busy && fresh) { editMaterial(item) }
                                TextButton(
                                    { deleting = "material" to item.optString("id") },
                                    enabled = !busy && fresh
                                ) { Text("删除") }
                            }
                        }
                    }
                    TextButton({ editMaterial() }, enabled = !busy && fresh) { Text("新建素材") }
                }

                else -> {
                    groups.forEach { item ->
                        CompanionListCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(item.optString("name"), Modifier.weight(1f))
                                CompanionEditButton("编辑", !busy && fresh) { editGroup(item) }
                                TextButton(
                                    { deleting = "group" to item.optString("id") },
                                    enabled = !busy && fresh
                                ) { Text("删除") }
                            }
                        }
                    }
                    TextButton({ editGroup() }, enabled = !busy && fresh) { Text("新建素材组") }
                }
            }
        }
    }

    // The sheet title is the create or edit prefix, chosen by whether editId is empty, followed by
    // the kind name.
    editor?.let { kind ->
        CompanionEditorDialog(
            (if (editId.isEmpty()) "新建" else "编辑") + when (kind) {
                "plan" -> "训练计划"
                "group" -> "素材组"
                else -> "素材"
            },
            busy,
            { editor = null }
        ) {
            if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
            when (kind) {
                "plan" -> {
                    // Offers only groups present in the status; a plan whose group id matches none
                    // shows the placeholder.
                    CompanionChoice(
                        "素材组",
                        groups.map { it.optString("id") to it.optString("name") },
                        plan.optString("materialGroupId"),
                        !busy
                    ) { setPlan("materialGroupId", it) }
                    TextButton(
                        { timePicker(plan.optString("time")) { setPlan("time", it) } },
                        enabled = !busy
                    ) { Text("时间：${plan.optString("time")}") }
                    Button(
                        {
                            // Saving sends the edited config copy with the training revision;
                            // optInt gives 0 if the revision is absent, while material writes use
                            // getInt and throw instead.
                            act(
                                JSONObject()
                                    .put("action", "save_training_plan")
                                    .put("id", editId)
                                    .put("config", plan)
                                    .put("revision", value!!.getJSONObject("training").optInt("revision")),
                                true
                            )
                        },
                        enabled = !busy && fresh
                    ) { Text("保存") }
                }

                "group" -> {
                    OutlinedTextField(name, { name = it }, enabled = !busy, label = { Text("名称") })
                    items.forEach { item ->
                        val materialId = item.optString("id")
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                materialId in materialIds,
                                { checked ->
                                    materialIds = if (checked) materialIds + materialId else materialIds - materialId
                                },
                                enabled = !busy
                            )
                            Text(item.optString("name"))
                        }
                    }
                    Button(
                        {
                            // Group saves go through material(), so they carry the materials
                            // revision and reread the status afterwards.
                            material(
                                JSONObject()
                                    .put("id", editId)
                                    .put("name", name)
                                    .put("materialIds", JSONArray(materialIds)),
                                "/groups",
                                true
                            )
                        },
                        enabled = !busy && fresh
                    ) { Text("保存") }
                }

                else -> {
                    OutlinedTextField(name, { name = it }, enabled = !busy, label = { Text("名称") })
                    CompanionChoice(
                        "来源",
                        listOf("xiaozhi" to "小智", "upload" to "上传音频"),
                        source,
                        !busy
                    ) { source = it }
                    // The upload source has no save button: picking a file starts the upload
                    // directly, using the name typed so far.
                    if (source == "upload") {
                        TextButton({ picker.launch("audio/*") }, enabled = !busy && fresh) { Text("选择音频") }
                    } else {
                        OutlinedTextField(text, { text = it }, enabled = !busy, label = { Text("内容") })
                        Button(
                            {
                                // Text materials post to the bare materials endpoint with an empty
                                // suffix.
                                material(
                                    JSONObject()
                                        .put("id", editId)
                                        .put("name", name)
                                        .put("text", text)
                                        .put("source", source),
                                    close = true
                                )
                            },
                            enabled = !busy && fresh
                        ) { Text("保存") }
                    }
                }
            }
        }
    }

    // Delete wording differs per kind; the group text says its materials are kept.
    deleting?.let { (kind, identifier) ->
        val (title, button) = when (kind) {
            "group" -> "删除素材组？组内素材会保留。" to "删除素材组"
            "material" -> "删除素材后无法恢复，是否继续？" to "删除素材"
            else -> "删除这个训练计划？" to "删除计划"
        }
        StandDialog(
            { deleting = null },
            { Text(title) },
            {
                // Shows the material or group name if it is still in the current status; plans
                // show only a fixed warning.
                if (kind != "plan") {
                    (if (kind == "group") groups else items)
                        .firstOrNull { it.optString("id") == identifier }
                        ?.let { Text(it.optString("name")) }
                } else {
                    Text("删除后无法恢复。")
                }
            },
            {
                StandConfirmButton(
                    {
                        // Clears the pending delete first so the dialog closes while the request
                        // runs; if the write is rejected by the busy or freshness guard, nothing
                        // is sent and no message appears.
                        deleting = null
                        when (kind) {
                            "material" -> material(JSONObject().put("id", identifier), "/delete")
                            "group" -> material(JSONObject().put("id", identifier), "/groups/delete")
                            "plan" -> act(
                                JSONObject()
                                    .put("action", "delete_training_plan")
                                    .put("id", identifier)
                                    .put("revision", value!!.getJSONObject("training").optInt("revision"))
                            )
                        }
                    },
                    !busy,
                    true
                ) { Text(button) }
            },
            {
                TextButton({ deleting = null }) { Text("取消") }
            }
        )
    }
}

/**
 * Null arrays give an empty list, and elements that are not JSON objects are skipped instead of
 * failing.
 */
private fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

/**
 * Icon-only edit action; label is used as the icon's content description.
 */
@Composable
internal fun CompanionEditButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick, enabled = enabled) {
        Icon(painterResource(R.drawable.ic_device_rename), label)
    }
}

/**
 * Full-width rounded card with fixed padding and 8dp spacing between its children.
 */
@Composable
internal fun CompanionListCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color(0xFFF0EAFF), RoundedCornerShape(20.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

/**
 * Bottom sheet that cannot be dismissed by swipe, outside tap or the done button while busy is
 * true. The confirmValueChange check blocks the move to Hidden, and onDismissRequest ignores the
 * request. Its height is capped at 88% of the screen height, for example 704dp on an 800dp screen.
 * The content column scrolls and is not forced to fill that height. imePadding keeps fields above
 * the keyboard.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun CompanionEditorDialog(
    title: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    val maxHeight = (LocalConfiguration.current.screenHeightDp * 0.88f).dp
    ModalBottomSheet(
        onDismissRequest = { if (!busy) onDismiss() },
        sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = { it != SheetValue.Hidden || !busy }),
        containerColor = Color.White
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight)
                .imePadding()
        ) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                    TextButton(onDismiss, enabled = !busy) { Text("完成") }
                }
                // A non-filling weight lets this column shrink below the cap so the header stays
                // visible while only the content scrolls.
                Column(
                    Modifier
                        .weight(1f, false)
                        .verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * Dropdown picker over id-to-label pairs; the button shows the label of the selected id or a
 * placeholder when none matches.
 */
@Composable
internal fun CompanionChoice(
    title: String,
    items: List<Pair<String, String>>,
    selected: String,
    enabled: Boolean,
    onSelect: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton({ expanded = true }, enabled = enabled) {
            Text("$title：${items.firstOrNull { it.first == selected }?.second ?: "请选择"} ▾")
        }
        DropdownMenu(expanded, { expanded = false }) {
            items.forEach { (itemValue, itemLabel) ->
                DropdownMenuItem(
                    { Text(itemLabel) },
                    {
                        // The menu closes before the callback so a selection that triggers
                        // recomposition does not leave it open.
                        expanded = false
                        onSelect(itemValue)
                    })
            }
        }
    }
}

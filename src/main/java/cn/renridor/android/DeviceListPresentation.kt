/*
 * Turns device JSON records from the server into labels and screens for a device list. The helper
 * functions copy each record before adding a "runtimeStatus" object to it. They then carry that
 * status over between list refreshes, read it into version and connection labels, and decide how
 * fresh an "online" or "offline" report is. DeviceListContent draws a tab strip and a
 * HorizontalPager with one page per key of DeviceProtocol.types, and keeps the pager in step with
 * the caller's `type`. Each page is a DeviceTypePage, a lazy list of device cards with delete
 * confirmation and an "add" card.
 */
package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.ContentScale
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Uses firmwareVersionLabel and falls back to reported.version when it is blank. It strips one
 * leading "v" and then one "V", and puts a single "v" in front, so "V1.2.3" and "1.2.3" both give
 * "v1.2.3". A blank value gives "".
 */
internal fun presentStandVersion(device: JSONObject): String {
    val runtime = device.optJSONObject("runtimeStatus")
    val value = runtime?.optString("firmwareVersionLabel").orEmpty()
        .ifBlank { runtime?.optJSONObject("reported")?.optString("version").orEmpty() }
    return if (value.isBlank()) "" else "v${value.removePrefix("v").removePrefix("V")}"
}

/**
 * Rebuilds the freshly listed records and keeps the runtime status already loaded for the same
 * device, so a refresh does not wipe the status. Records are matched by id; missing ids read as 0,
 * and if ids repeat in `previous`, associateBy keeps the last one.
 */
internal fun retainDeviceRuntime(
    listed: List<JSONObject>,
    previous: List<JSONObject>,
): List<JSONObject> {
    val previousById = previous.associateBy { it.optInt("id") }
    return listed.map { next ->
        val copy = JSONObject(next.toString())
        val former = previousById[next.optInt("id")]
        // Status is carried over only when the new record has none, neither record is revoked or
        // pending deletion, and terminalType and hardwareId are equal. A device whose hardware was
        // swapped under the same id therefore starts with no status.
        if (!copy.has("runtimeStatus") && !copy.optBoolean("revoked") &&
            !copy.optBoolean("deletionPending") && former != null &&
            !former.optBoolean("revoked") && !former.optBoolean("deletionPending") &&
            former.optString("terminalType") == copy.optString("terminalType") &&
            former.optString("hardwareId") == copy.optString("hardwareId")) {
            former.optJSONObject("runtimeStatus")?.let {
                copy.put("runtimeStatus", JSONObject(it.toString()))
            }
        }
        copy
    }
}

/**
 * Only smart stands that are neither revoked nor pending deletion are queried. Every other record
 * comes back as a plain copy.
 */
internal suspend fun loadDeviceRuntime(
    device: JSONObject,
    request: suspend (Int) -> JSONObject,
): JSONObject {
    val copy = JSONObject(device.toString())
    if (copy.optString("terminalType") != "smart_stand" ||
        copy.optBoolean("revoked") || copy.optBoolean("deletionPending")) return copy
    try {
        // A request slower than 5 s gives null, so the copy keeps no runtimeStatus. The response
        // object itself is stamped with the local receive time that standConnectionStatus later
        // measures against.
        withTimeoutOrNull(5000L) { request(copy.getInt("id")) }?.let {
            copy.put("runtimeStatus", it.put("_receivedAt", System.currentTimeMillis()))
        }
    } catch (error: Exception) {
        // Other failures are ignored and leave the record without status. Cancellation is rethrown
        // so the caller's coroutine still stops.
        if (error is CancellationException) throw error
    }
    return copy
}

/**
 * For records marked _cached, it reads the nested _connectionStatus. For others, it reads the
 * object itself. With no status object or no boolean "online", it answers with the confirming
 * label.
 */
internal fun standConnectionStatus(value: JSONObject, now: Instant = Instant.now()): String {
    val status = if (value.optBoolean("_cached")) {
        value.optJSONObject("_connectionStatus")
    } else {
        value
    } ?: return "正在确认连接"
    if (status.opt("online") !is Boolean) return "正在确认连接"
    val observedAge = runCatching {
        // connectedAt falls back to reportedAt. A time that won't parse turns the whole age into
        // null.
        val connectedAt = Instant.parse(status.optString("connectedAt", status.optString("reportedAt")))
        val receivedAt = status.opt("_receivedAt") as? Number
        val serverTime = runCatching { Instant.parse(status.optString("serverTime")) }.getOrNull()
        // With both a server time and a receive stamp, age is the server-side age plus the time
        // since receipt, so a skewed device clock doesn't count. Example: connected 20 s before
        // serverTime and received 15 s ago gives 35 000 ms.
        if (receivedAt != null && serverTime != null) {
            val localAge = now.toEpochMilli() - receivedAt.toLong()
            // If the local clock is behind the receive stamp, this fails and the age becomes null.
            require(localAge >= 0)
            Duration.between(connectedAt, serverTime).toMillis() + localAge
        } else {
            Duration.between(connectedAt, now).toMillis()
        }
    }.getOrNull()
    if (status.optBoolean("online")) {
        // An online report counts only when its age is between -5 s and 60 s; the small negative
        // margin allows for clock skew. The 35 000 ms example is shown as online, and 70 000 ms
        // falls back to confirming.
        return if (observedAge?.let { it >= -5_000L && it < 60_000L } == true) {
            "在线"
        } else {
            "正在确认连接"
        }
    }
    val receivedAt = status.opt("_receivedAt") as? Number
    // An offline report is trusted for 60 s after receipt, or at any time if it has no receive
    // stamp. After that the label falls back to confirming.
    val holdOffline = receivedAt == null || now.toEpochMilli() - receivedAt.toLong() < 60_000L
    return if (holdOffline) "离线" else "正在确认连接"
}

/**
 * The checks run in a fixed order: pending deletion, then revoked, then local hardware, then
 * runtime status. A record that is both revoked and pending deletion therefore shows the deletion
 * text.
 */
internal fun presentDeviceConnection(device: JSONObject, now: Instant = Instant.now()): DeviceConnection {
    if (device.optBoolean("deletionPending")) {
        return DeviceConnection("正在删除 · 等待设备清理", "清理完成后自动移除")
    }
    if (device.optBoolean("revoked")) {
        return DeviceConnection("已停用", "设备管理权限已撤销")
    }
    val localHardwareId = device.optString("_localHardware")
    // A stand with a negative id and a "stand-s3-" hardware id is shown as this device only if
    // discoveredStandHardware for its serial gives back the same id. The label then shows the last
    // six characters in upper case.
    if (device.optString("terminalType") == "smart_stand" &&
        device.optInt("id") < 0 &&
        localHardwareId.startsWith("stand-s3-")) {
        val serial = localHardwareId.removePrefix("stand-s3-")
        if (discoveredStandHardware(serial) == localHardwareId) {
            return DeviceConnection("本机设备", "尾号 ${localHardwareId.takeLast(6).uppercase()}")
        }
    }
    val runtime = device.optJSONObject("runtimeStatus")
        ?: return DeviceConnection("状态未知", "暂未获取到运行状态")
    if (runtime.opt("online") !is Boolean) return DeviceConnection("状态未知", "暂未获取到运行状态")
    val online = runtime.getBoolean("online")
    if (device.optString("terminalType") != "smart_stand") {
        return if (online) {
            DeviceConnection("在线", "设备在线")
        } else {
            DeviceConnection("离线", "设备离线")
        }
    }
    // Works on a copy with "online" set explicitly, so presentStandHome cannot change the stored
    // status. When offline, the summary title is kept but the third argument is false.
    val summary = presentStandHome(JSONObject(runtime.toString()).put("online", online))
    return if (!online) DeviceConnection("离线", summary.title, false) else {
        DeviceConnection("在线", summary.title, summary.warning && online)
    }
}

/**
 * Draws the device-type image stretched to fill the given modifier, 25 dp square by default.
 */
@Composable
internal fun DeviceTypeIcon(type: String, modifier: Modifier = Modifier.size(25.dp)) {
    DeviceImage(iconType = type, size = 65, modifier = modifier, scale = ContentScale.FillBounds)
}

/**
 * Shows a tab strip, a title row with count and refresh, and a pager of device pages.
 * `scrollStates` must hold an entry for every key in DeviceProtocol.types, or getValue throws.
 */
@Composable
internal fun ColumnScope.DeviceListContent(
    devices: List<JSONObject>,
    catalog: List<JSONObject>,
    type: String,
    busy: Boolean,
    onType: (String) -> Unit,
    onRefresh: () -> Unit,
    onAdd: () -> Unit,
    onManage: (JSONObject) -> Unit,
    onDelete: (JSONObject) -> Unit,
    scrollStates: Map<String, LazyListState>,
    listConfirmed: Boolean = true,
    onOpenSupplies: (() -> Unit)? = null,
    notices: @Composable ColumnScope.(String) -> Unit = {},
    footer: @Composable ColumnScope.() -> Unit = {},
) {
    val types = DeviceProtocol.types.keys.toList()
    // An unknown `type` opens the first page.
    val initialPage = types.indexOf(type).coerceAtLeast(0)
    val pagerState = rememberPagerState(initialPage) { types.size }
    val coroutineScope = rememberCoroutineScope()
    val currentOnType = rememberUpdatedState(onType)
    // When the caller changes `type`, the pager animates there. The settledPage check stops the
    // echo from the effect below from starting a second scroll.
    LaunchedEffect(type) {
        val page = types.indexOf(type).coerceAtLeast(0)
        if (page != pagerState.settledPage) {
            pagerState.animateScrollToPage(page)
        }
    }
    // Reports each settled page back through onType. rememberUpdatedState lets the collector,
    // started once, always call the latest callback.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            currentOnType.value(types[page])
        }
    }
    // Uses currentPage, not settledPage, so the tab highlight and count follow a drag before it
    // settles.
    val selectedType = types[pagerState.currentPage]
    BoxWithConstraints(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(standLine, RoundedCornerShape(18.dp)),
        ) {
            // Each tab is a third of the width left after 3 dp padding on each side. With maxWidth
            // 336 dp, a tab is 110 dp and the highlight for page 2 starts at 223 dp.
            val width = (this@BoxWithConstraints.maxWidth - 6.dp) / 3
            Box(
                Modifier
                    .offset(x = 3.dp + width * pagerState.currentPage)
                    .fillMaxHeight()
                    .padding(vertical = 3.dp)
                    .width(width)
                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp)),
            )
            Row(Modifier.padding(horizontal = 3.dp)) {
            types.forEachIndexed { index, supportedType ->
                Text(
                    supportedType.deviceListLabel(),
                    modifier = Modifier
                        .width(width)
                        .clickable(enabled = !busy) {
                            coroutineScope.launch {
                                pagerState.animateScrollToPage(index)
                            }
                        }
                        .padding(vertical = 10.dp),
                    color = if (selectedType == supportedType) Color.White else standText,
                    fontSize = 13.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
            }
            }
        }
    }
    // A missing or blank terminalType counts as "reminder_terminal", the same rule DeviceTypePage
    // uses to filter.
    val count = devices.count {
        it.optString("terminalType", "reminder_terminal")
            .ifBlank { "reminder_terminal" } == selectedType
    }
    Row(
        Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            if (selectedType == "smart_stand") "我的站架"
            else if (selectedType == "smart_scale") "我的体重秤" else "我的伴侣",
            color = standText,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Before the list is confirmed, an empty count shows "—" instead of "0 台".
        Text(
            if (listConfirmed || count > 0) "$count 台" else "—",
            Modifier
                .background(Color(0xFFE4EEE8), RoundedCornerShape(20.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp),
            color = standMuted,
            fontSize = 13.sp,
        )
        Spacer(Modifier.weight(1f))
        IconButton(onRefresh, enabled = !busy) {
            Icon(
                Icons.Default.Refresh,
                contentDescription = "刷新",
                tint = standMuted,
                modifier = Modifier.size(18.dp),
            )
        }
    }
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxWidth().weight(1f),
        verticalAlignment = Alignment.Top,
        userScrollEnabled = !busy,
    ) { page ->
        val pageType = types[page]
        // The add callback first calls onType with this page's type, so the add flow starts for
        // the page the user is on.
        DeviceTypePage(
            devices,
            catalog,
            pageType,
            busy,
            onRefresh,
            {
                onType(pageType)
                onAdd()
            },
            onManage,
            onDelete,
            onOpenSupplies,
            scrollStates.getValue(pageType),
            listConfirmed,
            notices,
            footer,
        )
    }
}

/**
 * Lists the devices of one type between the caller's notices and footer.
 */
@Composable
private fun DeviceTypePage(
    devices: List<JSONObject>,
    catalog: List<JSONObject>,
    type: String,
    busy: Boolean,
    onRefresh: () -> Unit,
    onAdd: () -> Unit,
    onManage: (JSONObject) -> Unit,
    onDelete: (JSONObject) -> Unit,
    onOpenSupplies: (() -> Unit)?,
    state: LazyListState,
    listConfirmed: Boolean,
    notices: @Composable ColumnScope.(String) -> Unit,
    footer: @Composable ColumnScope.() -> Unit,
) {
    val filtered = devices.filter {
        it.optString("terminalType", "reminder_terminal")
            .ifBlank { "reminder_terminal" } == type
    }
    val title = if (type == "smart_stand") {
        "鹦鹉智能站架"
    } else DeviceProtocol.types[type].orEmpty()
    LazyColumn(
        Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item("notices", "notices") {
            Column { notices(type) }
        }
        // Keys use getInt("id"), so each record needs an id, and ids must be unique within the
        // page.
        items(
            filtered.size,
            key = { filtered[it].getInt("id") },
            contentType = { "device" },
        ) { index ->
            val device = filtered[index]
            // Delete confirmation is remembered per list item, so each card has its own dialog
            // flag.
            var confirmDelete by remember { mutableStateOf(false) }
            // Taps are ignored while busy, even though the card stays clickable.
            DeviceArtworkCard(type, { if (!busy) onManage(device) }) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DeviceTypeIcon(type)
                    Text(
                        device.optString("name").ifBlank { title },
                        color = standText,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                DeviceListMeta("编号", device.optString("hardwareId"))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onRefresh, enabled = !busy) { Text("刷新") }
                    TextButton({ confirmDelete = true }, enabled = !busy) { Text("删除") }
                }
            }
            if (confirmDelete) {
                AlertDialog(
                    onDismissRequest = { confirmDelete = false },
                    confirmButton = {
                        TextButton({
                            confirmDelete = false
                            onDelete(device)
                        }) { Text("删除") }
                    },
                    dismissButton = {
                        TextButton({ confirmDelete = false }) { Text("取消") }
                    },
                    text = { Text("确定删除这台设备吗？") },
                )
            }
        }
        item("add", "add") {
            DeviceArtworkCard(type, { if (!busy) onAdd() }) {
                Text(
                    "添加设备",
                    color = standText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The supplies link appears only when the list is confirmed, the catalog is empty
                // and a handler is given.
                if (listConfirmed && catalog.isEmpty() && onOpenSupplies != null) {
                    TextButton(onOpenSupplies) { Text("查看配件") }
                }
            }
        }
        item("footer", "footer") {
            Column { footer() }
        }
    }
}

/**
 * The label sits in a fixed 56 dp single-line column, so the values line up under each other.
 */
@Composable
private fun DeviceListMeta(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            Modifier.width(56.dp),
            color = standMuted,
            fontSize = 12.sp,
            letterSpacing = 0.sp,
            lineHeight = 20.sp,
            maxLines = 1,
        )
        Text(value, color = Color(0xFF3F554B), fontSize = 12.sp, lineHeight = 20.sp)
    }
}

@Composable
private fun DeviceArtworkCard(
    type: String,
    onClick: () -> Unit,
    body: @Composable ColumnScope.() -> Unit,
) {
    // Any type other than stand or scale uses the companion picture.
    val image = if (type == "smart_stand") {
        R.drawable.stand_ui_hero
    } else if (type == "smart_scale") {
        R.drawable.scale_product_transparent
    } else R.drawable.companion_product_transparent
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(Color.White),
        border = BorderStroke(1.dp, Color(0xFFE1EAE4)),
    ) {
        // The intrinsic-minimum height lets the 144 dp picture and the text column share one box.
        // The text is drawn over the picture's top-end corner.
        Box(Modifier.height(IntrinsicSize.Min)) {
            DeviceImage(
                resource = image,
                size = 144,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 16.dp, end = 16.dp)
                    .width(112.dp)
                    .height(144.dp),
            )
            Column(
                Modifier.fillMaxWidth().padding(15.dp),
                verticalArrangement = Arrangement.spacedBy(9.dp),
                content = body,
            )
        }
    }
}

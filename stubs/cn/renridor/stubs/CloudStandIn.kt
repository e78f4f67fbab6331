// Stands in for the RenriDor cloud API (AppEnvironment.API_BASE_URL, ".../api"), for the update-manifest host
// (https://app-updates.example/downloads/android-latest.json) and for Open-Meteo's current-weather query
// (https://api.open-meteo.com/v1/forecast), none of which can be reached here. A small HTTP server on 127.0.0.1 keeps
// users, sessions, phone codes, parrots, records, teams, terminals, push devices, transfer codes, uploaded images and
// the home's data (the weather of places, wiki articles, shop products, inbox messages) in memory, beside a fixed
// species catalogue, and answers with the JSON the app's mappers in RenriDorApiClient.kt read. No SMS gateway or
// WeChat server exists here: a phone code comes back as debug_code, and the WeChat codes accepted are those issueWeChatCode() hands out.
// Incubation eggs and their logs are kept too; calendars and advice are computed from each species' incubation period.
// Records keep an operation log each; feed types are built in or the account's own. Breeding records and record photos
// are refused to users who are not members (only tests make one, through grantMembership).
package cn.renridor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Base64
import kotlin.math.pow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The cloud API on its own in-memory state; start() it, point `renridor.standInUrl` at [rootUrl], stop() it. */
class CloudStandIn {
    /** Time source for code, WeChat-code and session expiry; a test may move it forward. */
    var clock: Clock = Clock.systemUTC()

    private class User(
        val id: Int, var phone: String?, var accountUsername: String?, var nickname: String,
        var wechatAppOpenid: String?, val createdAt: Instant,
    ) {
        var avatarUrl: String? = null
        var passwordHash: String? = null
        var userMode = "personal"
        var currentTeamId: Int? = null
    }
    private class Session(val userId: Int, val expiresAt: Instant) { var revoked = false }
    private class PhoneCode(val code: String, val issuedAt: Instant, val expiresAt: Instant) { var used = false }
    private class WeChatCode(val openid: String, val expiresAt: Instant) { var used = false }
    private class Parrot(
        val id: Int, var ownerId: Int, var teamId: Int?, var name: String, var speciesName: String?,
        var gender: String?, var birthDate: LocalDate?, var weight: Double?, var ringNumber: String?, val createdAt: Instant,
    ) {
        var healthStatus = "healthy"
        var color: String? = null
        var notes: String? = null
        var acquisitionDate: LocalDate? = null
        var birthPlace: String? = null
        var avatarUrl: String? = null
        var photoUrl: String? = null
        var keeperId: Int? = null
        var groupId: Int? = null
        var splits: List<String> = emptyList()
    }
    private class Species(val id: Int, val name: String, val careLevel: String, val referenceWeight: Double, val plumageJson: String?)
    private class TransferCode(val parrotId: Int, val expiresAt: Instant)
    private class Upload(val mimeType: String, val bytes: ByteArray)
    private class Record(val id: Int, val type: String, val parrotId: Int, val recordDate: LocalDate, val fields: JSONObject, val createdAt: Instant)
    private class Team(val id: Int, val name: String, val createdAt: Instant) { val roles = linkedMapOf<Int, String>() }
    private class Terminal(val id: Int, val userId: Int, var name: String, val type: String, val deviceId: String)
    /** A device the cloud knows: claimable by its label's bind code, or by the pairing code a stand shows once on Wi-Fi. */
    private class Device(val deviceId: String, val type: String, val labelCode: String?, var pairingCode: String?, var version: String, var online: Boolean)
    private class PushDevice(val userId: Int, val platform: String, val packageName: String?, val environment: String?)

    private class ApiError(val status: Int, message: String) : Exception(message)
    private class Call(val exchange: HttpExchange, val params: List<String>, val query: Map<String, String>, val body: JSONObject) {
        lateinit var user: User
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }
    private class Route(val method: String, val pattern: Regex, val signedIn: Boolean, val handle: (Call) -> Any)

    private val random = SecureRandom()
    private val routes = mutableListOf<Route>()
    private val users = linkedMapOf<Int, User>()
    private val sessions = hashMapOf<String, Session>()
    private val phoneCodes = hashMapOf<Pair<String, String>, PhoneCode>()
    private val weChatCodes = hashMapOf<String, WeChatCode>()
    private val parrots = linkedMapOf<Int, Parrot>()
    private val records = linkedMapOf<Int, Record>()
    private val teams = linkedMapOf<Int, Team>()
    private val terminals = linkedMapOf<Int, Terminal>()
    /** Devices by deviceId (a stand's hardware suffix), claimed or not. */
    private val devices = linkedMapOf<String, Device>()
    private val pushDevices = hashMapOf<String, PushDevice>()
    private val transferCodes = hashMapOf<String, TransferCode>()
    private val uploads = linkedMapOf<Int, Upload>()
    private var manifest = JSONObject().put("versionCode", 90).put("versionName", "1.0.89").put("apkUrl", "").put("notes", JSONArray())
    private var nextId = 1
    private var server: HttpServer? = null

    /** "http://127.0.0.1:<port>", the value for `renridor.standInUrl`: the API under /api, the manifest under /downloads. */
    val rootUrl: String get() = root()

    private fun root(): String = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun start(port: Int = 0): CloudStandIn {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> try { respond(exchange) } finally { exchange.close() } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- Seeding, for tests and the start ----

    /** Adds a user who may sign in by code, or by password when one is given; returns the user id. */
    @Synchronized
    fun addUser(phone: String?, password: String? = null, accountUsername: String? = null, nickname: String? = null): Int {
        val user = newUser(phone, nickname ?: defaultNickname(phone), null)
        user.accountUsername = accountUsername
        user.passwordHash = password?.let(::hash)
        return user.id
    }

    /** Adds a parrot owned by [userId], or kept by team [teamId] when given; returns its id. */
    @Synchronized
    fun addParrot(
        userId: Int, name: String, speciesName: String? = null, gender: String? = null, birthDate: String? = null,
        weight: Double? = null, ringNumber: String? = null, teamId: Int? = null,
    ): Int {
        require(userId in users) { "no user $userId" }
        val parrot = Parrot(nextId++, userId, teamId, name, speciesName, gender, birthDate?.let(LocalDate::parse), weight, ringNumber, now())
        parrots[parrot.id] = parrot
        return parrot.id
    }

    /** Adds a record of [type] ("feeding", "health", ...) for a parrot on [recordDate]; [fields] are its snake_case keys. */
    @Synchronized
    fun addRecord(parrotId: Int, type: String, recordDate: String, fields: Map<String, Any?> = emptyMap()): Int {
        require(parrotId in parrots) { "no parrot $parrotId" }
        val record = Record(nextId++, type, parrotId, LocalDate.parse(recordDate), JSONObject(fields), now())
        records[record.id] = record
        return record.id
    }

    /** Creates a team owned by [userId] and makes it the user's current team; returns its id. */
    @Synchronized
    fun addTeam(userId: Int, name: String): Int {
        val user = users.getValue(userId)
        val team = Team(nextId++, name, now())
        team.roles[userId] = "owner"
        teams[team.id] = team
        user.currentTeamId = team.id
        return team.id
    }

    /** The code WeChat would hand the app after the user agrees; valid for five minutes, once, for one WeChat user. */
    @Synchronized
    fun issueWeChatCode(openid: String = "wx_" + hex(8)): String {
        val code = hex(16)
        weChatCodes[code] = WeChatCode(openid, now().plus(WECHAT_CODE_LIFETIME))
        return code
    }

    /** Sets the manifest served at /downloads/android-latest.json. */
    @Synchronized
    fun setUpdateManifest(versionCode: Long, versionName: String, apkUrl: String, notes: List<String>) {
        manifest = JSONObject().put("versionCode", versionCode).put("versionName", versionName)
            .put("apkUrl", apkUrl).put("notes", JSONArray(notes))
    }

    /** Binds a terminal ("smart_stand", "reminder_terminal" or "smart_scale") to [userId]; returns its id. */
    @Synchronized
    fun addTerminal(userId: Int, name: String, terminalType: String = "smart_stand"): Int {
        require(userId in users) { "no user $userId" }
        require(terminalType in TERMINAL_LABELS) { "unknown terminal type $terminalType" }
        val terminal = Terminal(nextId++, userId, name, terminalType, hex(6))
        terminals[terminal.id] = terminal
        return terminal.id
    }

    /** A device of [terminalType] not yet bound, claimable with the bind code on its label; stands among them are online. */
    @Synchronized
    fun addDevice(terminalType: String, labelCode: String) {
        require(terminalType in TERMINAL_LABELS) { "unknown terminal type $terminalType" }
        val id = hex(6)
        devices[id] = Device(id, terminalType, labelCode, null, "0.8.121", online = true)
    }

    /** A stand (hardware stand-s3-[hardwareSuffix]) reaches the cloud over Wi-Fi: online, claimable with [pairingCode]. */
    @Synchronized
    fun standOnWifi(hardwareSuffix: String, pairingCode: String, version: String) {
        val device = devices.getOrPut(hardwareSuffix) { Device(hardwareSuffix, "smart_stand", null, null, version, online = false) }
        device.pairingCode = pairingCode
        device.version = version
        device.online = true
    }

    // ---- Routes (paths under /api as the client names them) ----

    init {
        api("POST", "auth/phone-codes", signedIn = false) { call ->
            val phone = call.phone()
            val purpose = call.body.optNullable("purpose")?.ifBlank { null } ?: "login"
            if (purpose != "login" && purpose != "reset_password") throw ApiError(400, "不支持的验证码用途")
            if (purpose == "reset_password" && users.values.none { it.phone == phone }) throw ApiError(404, "该手机号尚未注册")
            phoneCodes[phone to purpose]?.let { last ->
                val wait = Duration.between(now(), last.issuedAt.plusSeconds(RESEND_AFTER)).seconds
                if (wait > 0) throw ApiError(429, "发送过于频繁，请${wait}秒后再试")
            }
            val code = "%06d".format(random.nextInt(1_000_000))
            phoneCodes[phone to purpose] = PhoneCode(code, now(), now().plusSeconds(CODE_LIFETIME))
            JSONObject().put("expires_in", CODE_LIFETIME).put("resend_after", RESEND_AFTER).put("debug_code", code)
        }
        api("POST", "auth/phone-login", signedIn = false) { call ->
            val phone = call.phone()
            useCode(phone, "login", call.body.optNullable("code").orEmpty())
            signIn(users.values.firstOrNull { it.phone == phone } ?: newUser(phone, defaultNickname(phone), null))
        }
        api("POST", "auth/password-login", signedIn = false) { call ->
            val username = call.body.optNullable("username").orEmpty().trim()
            val password = call.body.optNullable("password").orEmpty()
            if (username.isEmpty() || password.isEmpty()) throw ApiError(400, "请输入账号和密码")
            val user = users.values.firstOrNull { it.phone == username || it.accountUsername == username }
                ?: throw ApiError(400, "账号或密码错误")
            val stored = user.passwordHash ?: throw ApiError(400, "该账号未设置登录密码，请使用验证码登录")
            if (stored != hash(password)) throw ApiError(400, "账号或密码错误")
            signIn(user)
        }
        api("POST", "auth/wechat/app-login", signedIn = false) { call ->
            val issued = weChatCodes[call.body.optNullable("code").orEmpty()]
            if (issued == null || issued.used || !now().isBefore(issued.expiresAt)) throw ApiError(400, "微信授权已失效，请重新登录")
            issued.used = true
            signIn(users.values.firstOrNull { it.wechatAppOpenid == issued.openid } ?: newUser(null, "微信用户", issued.openid))
        }
        api("POST", "auth/sessions/revoke", signedIn = false) { call ->
            val token = call.body.optNullable("token")?.ifBlank { null } ?: nativeToken(call)
                ?: throw ApiError(400, "缺少登录凭证")
            val session = sessions[token]
            session?.revoked = true
            JSONObject().put("revoked", session != null)
        }
        api("GET", "users/me") { call -> JSONObject().put("user", userJson(call.user)) }
        api("PUT", "users/me") { call -> updateProfile(call.user, call.body); JSONObject().put("user", userJson(call.user)) }
        api("POST", "push/devices") { call ->
            val token = call.body.optNullable("token").orEmpty().trim()
            if (token.isEmpty()) throw ApiError(400, "推送令牌不能为空")
            val platform = call.body.optNullable("platform")
            if (platform != "android" && platform != "ios") throw ApiError(400, "不支持的推送平台")
            pushDevices[token] = PushDevice(call.user.id, platform, call.body.optNullable("package_name"), call.body.optNullable("environment"))
            JSONObject().put("registered", true)
        }
        api("GET", "parrots") { call ->
            val visible = visibleParrots(call)
            val (page, perPage) = paging(call)
            JSONObject().put("parrots", JSONArray(visible.drop((page - 1) * perPage).take(perPage).map(::parrotJson)))
                .put("total", visible.size).put("page", page).put("per_page", perPage).put("has_next", page * perPage < visible.size)
        }
        // -- Parrots: detail, add, edit, delete, transfer, claim; species, team members, image uploads --
        api("GET", "parrots/([0-9]+)") { call -> parrotDetailJson(visibleParrot(call)) }
        api("POST", "parrots") { call ->
            val parrot = Parrot(nextId++, call.user.id, teamOf(call), "", null, null, null, null, null, now())
            editParrot(parrot, call.body, creating = true)
            parrots[parrot.id] = parrot
            parrotJson(parrot)
        }
        api("PUT", "parrots/([0-9]+)") { call -> visibleParrot(call).also { editParrot(it, call.body, creating = false) }.let(::parrotDetailJson) }
        api("DELETE", "parrots/([0-9]+)") { call ->
            val parrot = visibleParrot(call)
            parrots.remove(parrot.id)
            records.values.removeIf { it.parrotId == parrot.id }
            transferCodes.values.removeIf { it.parrotId == parrot.id }
            JSONObject().put("deleted", true).put("id", parrot.id)
        }
        api("POST", "parrots/([0-9]+)/transfer") { call ->
            val parrot = ownParrot(call)
            val account = call.body.optNullable("account")?.trim().orEmpty()
            if (account.isEmpty()) throw ApiError(400, "请输入对方账号")
            val target = users.values.firstOrNull { it.phone == account || it.accountUsername == account } ?: throw ApiError(404, "未找到该账号")
            if (target.id == call.user.id) throw ApiError(400, "不能过户给自己")
            moveParrot(parrot, target.id, null)
            JSONObject().put("transferred", true)
        }
        api("POST", "parrots/([0-9]+)/transfer-code") { call ->
            val parrot = ownParrot(call)
            val code = hex(4).uppercase()
            val expiresAt = now().plus(TRANSFER_CODE_LIFETIME)
            transferCodes[code] = TransferCode(parrot.id, expiresAt)
            JSONObject().put("transfer_code", code).put("expires_at", expiresAt.toString())
        }
        api("POST", "parrots/claims") { call ->
            val code = call.body.optNullable("transfer_code")?.trim()?.uppercase().orEmpty()
            if (code.isEmpty()) throw ApiError(400, "请输入过户码")
            val issued = transferCodes[code]?.takeIf { now().isBefore(it.expiresAt) } ?: throw ApiError(400, "过户码无效或已过期")
            val parrot = parrots.getValue(issued.parrotId)
            if (parrot.ownerId == call.user.id) throw ApiError(400, "这只鹦鹉已在您的名下")
            moveParrot(parrot, call.user.id, teamOf(call))
            parrotJson(parrot)
        }
        api("GET", "species") { JSONArray(SPECIES.map(::speciesJson)) }
        api("GET", "teams/([0-9]+)/members") { call ->
            val team = teams[call.params[0].toInt()]?.takeIf { call.user.id in it.roles } ?: throw ApiError(404, "团队不存在")
            JSONObject().put("members", JSONArray(team.roles.map { (userId, role) ->
                JSONObject().put("id", userId).put("user_id", userId).put("nickname", users[userId]?.nickname).put("role", role)
            }))
        }
        api("POST", "uploads/images") { call ->
            val folder = call.body.optNullable("folder")
            if (folder !in UPLOAD_FOLDERS) throw ApiError(400, "不支持的上传目录")
            if (folder == "records" && call.user.id !in members) throw ApiError(403, "上传记录照片需要开通会员")
            val mimeType = call.body.optNullable("mime_type").orEmpty()
            val extension = IMAGE_TYPES[mimeType] ?: throw ApiError(400, "只支持 JPEG、PNG 或 WebP 图片")
            val bytes = try { Base64.getDecoder().decode(call.body.optNullable("data").orEmpty()) } catch (error: IllegalArgumentException) {
                throw ApiError(400, "图片数据不正确")
            }
            if (bytes.isEmpty() || bytes.size > MAX_UPLOAD_BYTES) throw ApiError(400, "图片不能为空，也不能超过5MB")
            val id = nextId++
            uploads[id] = Upload(mimeType, bytes)
            JSONObject().put("url", "${root()}/uploads/$folder/$id.$extension")
        }
        route("GET", "uploads/[a-z/]+/([0-9]+)\\.[a-z]+", signedIn = false) { call -> uploads[call.params[0].toInt()] ?: throw ApiError(404, "图片不存在") }
        api("GET", "teams/current") { call ->
            val team = call.user.currentTeamId?.let(teams::get)
            JSONObject().put("team", team?.let { teamJson(it, call.user) } ?: JSONObject.NULL)
        }
        api("GET", "records/(feeding|health|cleaning|breeding)") { call -> recordsPage(call, call.params[0]) }
        api("GET", "terminals") { call ->
            JSONArray(terminals.values.filter { it.userId == call.user.id }.map(::terminalJson))
        }
        api("DELETE", "terminals/([0-9]+)") { call ->
            val terminal = terminals[call.params[0].toInt()]?.takeIf { it.userId == call.user.id }
                ?: throw ApiError(404, "设备不存在")
            terminals.remove(terminal.id)
            JSONObject().put("deleted", true).put("id", terminal.id).put("resetStatus", "pending")
        }
        api("POST", "terminals/claims") { call ->
            val code = call.body.optNullable("code").orEmpty().trim()
            claimDevice(call, code) { it.labelCode == code || it.pairingCode == code }
        }
        api("POST", "terminals/scan-claims") { call ->
            val scene = call.body.optNullable("scene").orEmpty().trim()
            claimDevice(call, scene) { it.labelCode == scene }
        }
        api("PUT", "terminals/([0-9]+)/name") { call ->
            val terminal = ownTerminal(call)
            val name = call.body.optNullable("name").orEmpty().trim()
            if (name.isEmpty()) throw ApiError(400, "设备名称不能为空")
            if (name.length > 80) throw ApiError(400, "设备名称不能超过80个字")
            terminal.name = name
            terminalJson(terminal)
        }
        api("GET", "terminals/([0-9]+)/stand") { call ->
            val terminal = ownTerminal(call)
            if (terminal.type != "smart_stand") throw ApiError(404, "该设备不是智能站架")
            standState(terminal)
        }
        route("GET", "downloads/android-latest\\.json", signedIn = false) { manifest }
    }

    // ---- Devices: claims, a stand's state ----

    private fun ownTerminal(call: Call): Terminal =
        terminals[call.params[0].toInt()]?.takeIf { it.userId == call.user.id } ?: throw ApiError(404, "设备不存在")

    /** Binds the device [matches] finds to the caller; a pairing code serves one claim. */
    private fun claimDevice(call: Call, code: String, matches: (Device) -> Boolean): JSONObject {
        if (code.isEmpty()) throw ApiError(400, "请输入绑定码")
        val device = devices.values.firstOrNull(matches) ?: throw ApiError(400, "绑定码无效或已过期")
        call.body.optNullable("expectedHardwareId")?.let {
            if (it != "stand-s3-${device.deviceId}") throw ApiError(409, "绑定码与所选设备不一致，请重新选择")
        }
        terminals.values.firstOrNull { it.deviceId == device.deviceId }?.let {
            throw ApiError(409, if (it.userId == call.user.id) "该设备已在你的账号中" else "该设备已绑定其他账号")
        }
        val name = call.body.optNullable("name")?.trim().orEmpty().ifEmpty { TERMINAL_LABELS.getValue(device.type) }
        val terminal = Terminal(nextId++, call.user.id, name, device.type, device.deviceId)
        terminals[terminal.id] = terminal
        if (device.pairingCode == code) device.pairingCode = null
        return terminalJson(terminal).put("online", device.online)
    }

    /** A stand online holds its link to the cloud, so its connection and report are current. */
    private fun standState(terminal: Terminal): JSONObject {
        val device = devices[terminal.deviceId]
        val online = device?.online == true
        val state = JSONObject().put("online", online).put("reportFresh", online).put("serverTime", now().toString())
            .put("revision", 0).put("config", JSONObject().put("enabled", false)).put("hardwareId", "stand-s3-${terminal.deviceId}")
        if (device != null && online) {
            state.put("connectedAt", now().toString()).put("reportedAt", now().toString())
                .put("reported", JSONObject().put("version", device.version))
        }
        return state
    }

    // ---- Incubation: eggs and their daily logs; the calendar and advice come from each species' incubation period ----

    private class Egg(val id: Int, val ownerId: Int, val teamId: Int?, var start: LocalDateTime, val createdAt: Instant) {
        var label: String? = null
        var laidDate: LocalDate? = null
        var speciesId: Int? = null
        var status = "incubating"
        var hatchDate: LocalDate? = null
        var notes: String? = null
    }
    private class EggLog(val id: Int, val eggId: Int) {
        lateinit var date: LocalDate
        var temperature: Double? = null
        var humidity: Double? = null
        var notes: String? = null
        var candling = false
    }

    /** Days from setting to hatching, by species id (SPECIES); an egg without a species counts defaultIncubationDays. */
    private val incubationDays = mapOf(1 to 18, 2 to 19, 3 to 23, 4 to 24, 5 to 28)
    private val eggs = linkedMapOf<Int, Egg>()
    private val eggZone = ZoneId.of("Asia/Shanghai")
    private val minuteFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    private val eggStatuses = setOf("incubating", "hatched", "failed", "stopped")
    private val defaultIncubationDays = 23
    private val eggLogs = linkedMapOf<Int, EggLog>()

    init {
        api("GET", "incubation/eggs") { call -> JSONArray(visibleEggs(call).map(::eggJson)) }
        api("POST", "incubation/eggs") { call ->
            val teamId = call.user.currentTeamId?.takeIf { call.header("X-User-Mode") == "team" }
            val egg = Egg(nextId, call.user.id, teamId, LocalDateTime.now(clock.withZone(eggZone)).truncatedTo(ChronoUnit.MINUTES), now())
            updateEgg(egg, call.body, creating = true)
            eggs[nextId++] = egg
            eggJson(egg)
        }
        api("GET", "incubation/eggs/([0-9]+)") { call ->
            val egg = call.egg()
            val logs = eggLogs.values.filter { it.eggId == egg.id }.sortedWith(compareByDescending<EggLog> { it.date }.thenByDescending { it.id })
            JSONObject().put("egg", eggJson(egg)).put("logs", JSONArray(logs.map(::eggLogJson)))
        }
        api("PUT", "incubation/eggs/([0-9]+)") { call -> call.egg().also { updateEgg(it, call.body, creating = false) }.let(::eggJson) }
        api("DELETE", "incubation/eggs/([0-9]+)") { call ->
            val egg = call.egg()
            eggs.remove(egg.id)
            eggLogs.values.removeAll { it.eggId == egg.id }
            JSONObject().put("deleted", true).put("id", egg.id)
        }
        api("POST", "incubation/eggs/([0-9]+)/logs") { call ->
            val log = EggLog(nextId, call.egg().id)
            updateLog(log, call.body)
            eggLogs[nextId++] = log
            eggLogJson(log)
        }
        api("PUT", "incubation/eggs/([0-9]+)/logs/([0-9]+)") { call -> eggLogJson(call.eggLog().also { updateLog(it, call.body) }) }
        api("DELETE", "incubation/eggs/([0-9]+)/logs/([0-9]+)") { call ->
            eggLogs.remove(call.eggLog().id)
            JSONObject().put("deleted", true)
        }
        api("GET", "incubation/eggs/([0-9]+)/calendar") { call -> eggCalendar(call.egg()) }
        api("GET", "incubation/eggs/([0-9]+)/advice") { call ->
            val egg = call.egg()
            eggAdvice(egg, call.query["date"]?.let(::date) ?: LocalDate.now(clock.withZone(eggZone)))
        }
    }

    /** Eggs follow the parrots' rule: the current team's in team mode, else the user's own. */
    private fun visibleEggs(call: Call): List<Egg> {
        val teamId = call.user.currentTeamId?.takeIf { call.header("X-User-Mode") == "team" }
        return eggs.values.filter { if (teamId != null) it.teamId == teamId else it.ownerId == call.user.id && it.teamId == null }
    }

    private fun Call.egg(): Egg = params[0].toInt().let { id -> visibleEggs(this).firstOrNull { it.id == id } } ?: throw ApiError(404, "孵化蛋不存在")

    private fun Call.eggLog(): EggLog {
        val egg = egg()
        return eggLogs[params[1].toInt()]?.takeIf { it.eggId == egg.id } ?: throw ApiError(404, "日志不存在")
    }

    /**
     * Checks every field before changing any. Keys left out keep their values; a new egg needs its laying date and
     * starts now unless told. Marking an egg hatched dates the hatch today unless a date is given; another status
     * clears it.
     */
    private fun updateEgg(egg: Egg, body: JSONObject, creating: Boolean) {
        val laid = body.optNullable("laid_date")?.let(::date)
        if (creating && laid == null) throw ApiError(400, "请填写产蛋日期")
        val start = body.optNullable("incubator_start_date")?.let { text ->
            try { LocalDateTime.parse(if (text.length == 10) "$text 00:00" else text, minuteFormat) } catch (error: DateTimeParseException) {
                throw ApiError(400, "开始孵化时间格式应为 yyyy-MM-dd HH:mm")
            }
        }
        val speciesId = if (body.isNull("species_id")) null else body.optInt("species_id", -1)
        if (speciesId != null && SPECIES.none { it.id == speciesId }) throw ApiError(400, "品种不存在")
        val status = body.optNullable("status")
        if (status != null && status !in eggStatuses) throw ApiError(400, "不支持的孵化状态")
        val hatch = body.optNullable("hatch_date")?.let(::date)
        val laidDate = laid ?: egg.laidDate
        if (laidDate != null && (start ?: egg.start).toLocalDate().isBefore(laidDate)) throw ApiError(400, "开始孵化时间不能早于产蛋日期")
        if (body.has("label")) egg.label = body.optNullable("label")
        egg.laidDate = laidDate
        start?.let { egg.start = it }
        speciesId?.let { egg.speciesId = it }
        if (body.has("notes")) egg.notes = body.optNullable("notes")
        status?.let { egg.status = it }
        egg.hatchDate = when {
            hatch != null -> hatch
            status == "hatched" -> egg.hatchDate ?: LocalDate.now(clock.withZone(eggZone))
            status != null -> null
            else -> egg.hatchDate
        }
    }

    /** A log is sent whole: its date is required, readings left out are none. */
    private fun updateLog(log: EggLog, body: JSONObject) {
        val date = body.optNullable("log_date")?.let(::date) ?: throw ApiError(400, "请选择日志日期")
        val reading = { name: String -> if (body.isNull(name)) null else body.optDouble(name).takeUnless(Double::isNaN) ?: throw ApiError(400, "温度和湿度须为数字") }
        log.temperature = reading("temperature_c")
        log.humidity = reading("humidity_pct")
        log.date = date
        log.notes = body.optNullable("notes")
        log.candling = body.optBoolean("is_candling")
    }

    private fun incubationDays(egg: Egg): Int = incubationDays[egg.speciesId] ?: defaultIncubationDays

    /** Day 0 is the day the egg went in; it turns on days 1 until 4 days before the hatch, candles on day 7 and then. */
    private fun isTurningDay(day: Int, days: Int) = day in 1..days - 4
    private fun isCandlingDay(day: Int, days: Int) = day == 7 || day == days - 4

    /** Every day from the start to the expected hatch (the last key), with that day's log readings and task. */
    private fun eggCalendar(egg: Egg): JSONObject {
        val days = incubationDays(egg)
        val start = egg.start.toLocalDate()
        val calendar = JSONObject()
        val candling = JSONArray()
        val turning = JSONArray()
        for (day in 0..days) {
            val date = start.plusDays(day.toLong())
            val log = eggLogs.values.lastOrNull { it.eggId == egg.id && it.date == date }
            val task = when {
                day == days -> "预计出雏"
                day >= days - 3 -> "停止翻蛋，提高湿度"
                isCandlingDay(day, days) -> "照蛋"
                isTurningDay(day, days) -> "翻蛋"
                else -> "入孵"
            }
            calendar.put(date.toString(), JSONObject().put("temperature_c", log?.temperature).put("humidity_pct", log?.humidity)
                .put("notes", log?.notes).put("advice", task))
            if (isCandlingDay(day, days)) candling.put(date.toString())
            if (isTurningDay(day, days)) turning.put(date.toString())
        }
        return JSONObject().put("calendar", calendar).put("candling_dates", candling).put("turning_dates", turning)
    }

    /** The ranges and tasks of [date]: in the last 3 days the egg rests, a little cooler and much more humid. */
    private fun eggAdvice(egg: Egg, date: LocalDate): JSONObject {
        val days = incubationDays(egg)
        val day = ChronoUnit.DAYS.between(egg.start.toLocalDate(), date).toInt()
        val resting = day >= days - 3
        val range = { low: Double, high: Double -> JSONObject().put("low", low).put("high", high).put("target", (low + high) / 2) }
        val tips = mutableListOf<String>()
        if (egg.speciesId == null) tips += "未设置品种，按 $defaultIncubationDays 天孵化期估算"
        tips += when {
            egg.status == "hatched" -> "已出雏，注意保温和雏鸟喂食"
            egg.status != "incubating" -> "这枚蛋已不在孵化中"
            day < 0 -> "尚未开始孵化"
            day > days -> "已超过预计出雏日 ${day - days} 天，请照蛋确认胚胎是否存活"
            day == days -> "今天是预计出雏日，保持孵化器关闭，耐心等待破壳"
            resting -> "出雏前 3 天停止翻蛋，湿度提高到 65%–75%"
            isCandlingDay(day, days) -> "今天照蛋：剔除无精蛋和停止发育的蛋"
            isTurningDay(day, days) -> "每天翻蛋 3–5 次，动作轻缓"
            else -> "入孵当天静置，让蛋温度均匀上升"
        }
        return JSONObject().put("day_index", day)
            .put("ranges", JSONObject().put("temperature_c", if (resting) range(36.9, 37.5) else range(37.2, 37.8))
                .put("humidity_pct", if (resting) range(65.0, 75.0) else range(45.0, 55.0)))
            .put("turning_required", isTurningDay(day, days)).put("candling_required", isCandlingDay(day, days))
            .put("tips", JSONArray(tips))
    }

    private fun eggJson(egg: Egg): JSONObject {
        val kind = SPECIES.firstOrNull { it.id == egg.speciesId }
        val elapsed = Duration.between(egg.start, LocalDateTime.now(clock.withZone(eggZone))).toMinutes() / (24.0 * 60)
        return JSONObject().put("id", egg.id).put("label", egg.label).put("laid_date", egg.laidDate?.toString())
            .put("incubator_start_date", egg.start.format(minuteFormat))
            .put("status", egg.status).put("hatch_date", egg.hatchDate?.toString()).put("notes", egg.notes)
            .put("species_id", egg.speciesId).put("species", kind?.let(::speciesJson)).put("species_name", kind?.name)
            .put("day_since_start", elapsed).put("created_at", egg.createdAt.toString())
    }

    private fun eggLogJson(log: EggLog): JSONObject =
        JSONObject().put("id", log.id).put("log_date", log.date.toString()).put("temperature_c", log.temperature)
            .put("humidity_pct", log.humidity).put("notes", log.notes).put("is_candling", log.candling)

    private fun api(method: String, path: String, signedIn: Boolean = true, handle: (Call) -> Any) =
        route(method, "api/$path", signedIn, handle)

    private fun route(method: String, path: String, signedIn: Boolean, handle: (Call) -> Any) {
        routes += Route(method, Regex(path), signedIn, handle)
    }

    // ---- Request handling ----

    private fun respond(exchange: HttpExchange) {
        val (status, payload) = try {
            synchronized(this) { 200 to answer(exchange) }
        } catch (error: ApiError) {
            error.status to JSONObject().put("error", error.message)
        } catch (error: Exception) {
            500 to JSONObject().put("error", "服务器内部错误")
        }
        val upload = payload as? Upload
        val bytes = upload?.bytes ?: payload.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", upload?.mimeType ?: "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange): Any {
        val path = exchange.requestURI.rawPath.trim('/')
        val matches = routes.mapNotNull { route -> route.pattern.matchEntire(path)?.let { route to it } }
        if (matches.isEmpty()) throw ApiError(404, "接口不存在")
        val (route, match) = matches.firstOrNull { it.first.method == exchange.requestMethod }
            ?: throw ApiError(405, "不支持的请求方法")
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = try { if (text.isBlank()) JSONObject() else JSONObject(text) } catch (error: JSONException) {
            throw ApiError(400, "请求格式不正确")
        }
        val call = Call(exchange, match.groupValues.drop(1), query(exchange.requestURI.rawQuery), body)
        if (route.signedIn) call.user = signedInUser(call)
        return route.handle(call)
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun nativeToken(call: Call): String? =
        call.header("Authorization")?.takeIf { it.startsWith("Native ") }?.removePrefix("Native ")?.trim()?.ifEmpty { null }

    /** 401 for a missing, unknown, revoked or expired token; 403 when X-OpenID names another account. */
    private fun signedInUser(call: Call): User {
        val session = sessions[nativeToken(call) ?: throw ApiError(401, "请先登录")]
        if (session == null || session.revoked) throw ApiError(401, "登录已失效，请重新登录")
        if (!now().isBefore(session.expiresAt)) throw ApiError(401, "登录已过期，请重新登录")
        val user = users.getValue(session.userId)
        call.header("X-OpenID")?.let { if (it != "account_${user.id}") throw ApiError(403, "账号信息不一致，请重新登录") }
        return user
    }

    // ---- Work ----

    private fun Call.phone(): String {
        val phone = body.optNullable("phone").orEmpty().trim()
        if (!PHONE.matches(phone)) throw ApiError(400, "请输入正确的11位手机号")
        return phone
    }

    private fun useCode(phone: String, purpose: String, code: String) {
        if (code.isBlank()) throw ApiError(400, "请输入验证码")
        val issued = phoneCodes[phone to purpose]
        if (issued == null || issued.used) throw ApiError(400, "请先获取验证码")
        if (!now().isBefore(issued.expiresAt)) throw ApiError(400, "验证码已过期，请重新获取")
        if (issued.code != code.trim()) throw ApiError(400, "验证码错误")
        issued.used = true
    }

    private fun newUser(phone: String?, nickname: String, wechatAppOpenid: String?): User {
        val user = User(nextId++, phone, null, nickname, wechatAppOpenid, now())
        users[user.id] = user
        return user
    }

    private fun defaultNickname(phone: String?): String = phone?.let { "用户" + it.takeLast(4) } ?: "鹦鹉管家用户"

    private fun signIn(user: User): JSONObject {
        val token = hex(32)
        val expiresAt = now().plus(SESSION_LIFETIME)
        sessions[token] = Session(user.id, expiresAt)
        return JSONObject().put("token", token).put("expires_at", expiresAt.toString()).put("user", userJson(user))
    }

    /** Checks every field before changing any, so a refused update leaves the profile as it was. */
    private fun updateProfile(user: User, body: JSONObject) {
        val nickname = body.optNullable("nickname")?.trim()
        if (nickname != null && nickname.isEmpty()) throw ApiError(400, "昵称不能为空")
        if (nickname != null && nickname.length > 20) throw ApiError(400, "昵称不能超过20个字")
        val mode = body.optNullable("user_mode")
        if (mode != null && mode != "personal" && mode != "team") throw ApiError(400, "不支持的使用模式")
        if (mode == "team" && user.currentTeamId == null) throw ApiError(400, "请先创建或加入团队")
        nickname?.let { user.nickname = it }
        if (body.has("avatar_url")) user.avatarUrl = body.optNullable("avatar_url")?.trim()?.ifEmpty { null }
        mode?.let { user.userMode = it }
    }

    /** Team mode (X-User-Mode: team with a current team) shows the team's parrots; personal mode the user's own. */
    private fun visibleParrots(call: Call): List<Parrot> {
        val teamId = call.user.currentTeamId?.takeIf { call.header("X-User-Mode") == "team" }
        return parrots.values.filter { if (teamId != null) it.teamId == teamId else it.ownerId == call.user.id && it.teamId == null }
    }

    /** The team a call in team mode (X-User-Mode: team with a current team) acts for, else null. */
    private fun teamOf(call: Call): Int? = call.user.currentTeamId?.takeIf { call.header("X-User-Mode") == "team" }

    private fun visibleParrot(call: Call): Parrot =
        visibleParrots(call).firstOrNull { it.id == call.params[0].toInt() } ?: throw ApiError(404, "鹦鹉不存在")

    /** Only the owner may hand a parrot on. */
    private fun ownParrot(call: Call): Parrot =
        visibleParrot(call).also { if (it.ownerId != call.user.id) throw ApiError(403, "只有鹦鹉的主人可以过户") }

    /** A new owner starts with no keeper, group or pending transfer code. */
    private fun moveParrot(parrot: Parrot, ownerId: Int, teamId: Int?) {
        parrot.ownerId = ownerId
        parrot.teamId = teamId
        parrot.keeperId = null
        parrot.groupId = null
        transferCodes.values.removeIf { it.parrotId == parrot.id }
    }

    /** Checks every field before changing any, so a refused save leaves the parrot as it was. */
    private fun editParrot(parrot: Parrot, body: JSONObject, creating: Boolean) {
        val name = body.optNullable("name")?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "请输入鹦鹉名字")
        if (name.length > 20) throw ApiError(400, "鹦鹉名字不能超过20个字")
        val species = if (body.isNull("species_id")) null else SPECIES.firstOrNull { it.id == body.optInt("species_id") } ?: throw ApiError(400, "品种不存在")
        if (creating && species == null) throw ApiError(400, "请选择品种")
        val gender = body.optNullable("gender")?.ifBlank { null } ?: "unknown"
        if (gender !in listOf("male", "female", "unknown")) throw ApiError(400, "性别不正确")
        val health = body.optNullable("health_status")?.ifBlank { null }
        if (health != null && health !in listOf("healthy", "sick", "recovering")) throw ApiError(400, "健康状态不正确")
        val weight = if (body.isNull("weight")) null else body.optDouble("weight")
        if (weight != null && !(weight > 0 && weight < 5000)) throw ApiError(400, "体重应在0到5000克之间")
        val birthDate = body.optNullable("birth_date")?.ifBlank { null }?.let(::date)
        val acquisitionDate = body.optNullable("acquisition_date")?.ifBlank { null }?.let(::date)
        val keeperId = if (body.isNull("keeper_user_id")) null else body.optInt("keeper_user_id")
        if (keeperId != null && parrot.teamId?.let(teams::get)?.roles?.containsKey(keeperId) != true) throw ApiError(400, "饲养员不在当前团队")
        parrot.name = name
        species?.let { parrot.speciesName = it.name }
        parrot.gender = gender
        health?.let { parrot.healthStatus = it }
        parrot.weight = weight
        parrot.ringNumber = body.optNullable("ring_number")?.trim()?.ifEmpty { null }
        parrot.notes = body.optNullable("notes")?.trim()?.ifEmpty { null }
        parrot.color = body.optNullable("color")?.trim()?.ifEmpty { null }
        parrot.birthDate = birthDate
        parrot.acquisitionDate = acquisitionDate
        parrot.birthPlace = body.optNullable("birth_place")?.trim()?.ifEmpty { null }
        parrot.avatarUrl = body.optNullable("avatar_url")?.ifBlank { null }
        parrot.photoUrl = body.optNullable("photo_url")?.ifBlank { null }
        if (creating) {
            parrot.keeperId = keeperId
            parrot.groupId = if (body.isNull("assign_group_id")) null else body.optInt("assign_group_id")
            parrot.splits = body.optJSONArray("split_with_user_ids")?.let { splits -> List(splits.length()) { splits.optString(it) } }.orEmpty()
        }
    }

    private fun paging(call: Call): Pair<Int, Int> {
        val page = call.query["page"]?.let { it.toIntOrNull() ?: throw ApiError(400, "分页参数不正确") } ?: 1
        val perPage = call.query["per_page"]?.let { it.toIntOrNull() ?: throw ApiError(400, "分页参数不正确") } ?: 20
        if (page < 1 || perPage < 1) throw ApiError(400, "分页参数不正确")
        return page to perPage.coerceAtMost(100)
    }

    private fun recordsPage(call: Call, type: String): JSONObject {
        val (page, perPage) = if (call.query["all"] == "1") 1 to Int.MAX_VALUE else paging(call)
        val start = call.query["start_date"]?.let(::date)
        val end = call.query["end_date"]?.let(::date)
        val visible = visibleParrots(call).map { it.id }.toSet()
        val parrotId = call.query["parrot_id"]?.let { it.toIntOrNull()?.takeIf(visible::contains) ?: throw ApiError(404, "鹦鹉不存在") }
        val matching = records.values
            .filter { it.type == type && it.parrotId in visible && (parrotId == null || it.parrotId == parrotId || it.fields.optInt("female_parrot_id") == parrotId) }
            .filter { (start == null || !it.recordDate.isBefore(start)) && (end == null || !it.recordDate.isAfter(end)) }
            .sortedWith(compareByDescending<Record> { it.recordDate }.thenByDescending { it.id })
        return JSONObject().put("items", JSONArray(matching.drop((page - 1) * perPage).take(perPage).map(::recordJson)))
            .put("total", matching.size).put("page", page).put("per_page", perPage).put("has_next", page * perPage < matching.size)
    }

    private fun date(text: String): LocalDate =
        try { LocalDate.parse(text) } catch (error: DateTimeParseException) { throw ApiError(400, "日期格式不正确") }

    // ---- JSON shapes the mappers read (toAppUser, toParrotSummary, toTypedRecordItem, toCurrentTeamPayload) ----

    private fun userJson(user: User): JSONObject {
        val team = user.currentTeamId?.let(teams::get)
        return JSONObject()
            .put("id", user.id).put("username", user.phone ?: "wechat_${user.id}").put("account_username", user.accountUsername)
            .put("nickname", user.nickname).put("avatar_url", user.avatarUrl).put("wechat_app_openid", user.wechatAppOpenid)
            .put("phone", user.phone).put("role", "user").put("points", 0).put("created_at", user.createdAt.toString())
            .put("user_mode", user.userMode).put("subscription_tier", "free").put("effective_tier", "free")
            .put("membership_enabled", true).put("current_team_id", team?.id)
            .put("has_login_password", user.passwordHash != null)
    }

    private fun parrotJson(parrot: Parrot): JSONObject {
        val own = records.values.filter { it.parrotId == parrot.id }
        val lastFeed = own.filter { it.type == "feeding" }.maxByOrNull { it.recordDate }
        val lastHealth = own.filter { it.type == "health" }.maxByOrNull { it.recordDate }
        return JSONObject()
            .put("id", parrot.id).put("name", parrot.name).put("health_status", parrot.healthStatus)
            .put("current_health_status", lastHealth?.fields?.optNullable("health_status") ?: parrot.healthStatus)
            .put("gender", parrot.gender).put("species_name", parrot.speciesName)
            .put("age_display", parrot.birthDate?.let(::ageDisplay)).put("birth_date", parrot.birthDate?.toString())
            .put("weight", parrot.weight).put("ring_number", parrot.ringNumber).put("created_at", parrot.createdAt.toString())
            .put("last_feed", lastFeed?.let { it.fields.optNullable("feeding_time") ?: it.recordDate.toString() })
            .put("owner_name", users[parrot.ownerId]?.nickname).put("keeper_name", parrot.keeperId?.let(users::get)?.nickname)
            .put("avatar_url", parrot.avatarUrl).put("photo_url", parrot.photoUrl)
            .put("acquisition_date", parrot.acquisitionDate?.toString())
    }

    private fun parrotDetailJson(parrot: Parrot): JSONObject {
        val species = SPECIES.firstOrNull { it.name == parrot.speciesName }
        return parrotJson(parrot).put("color", parrot.color).put("notes", parrot.notes).put("birth_place", parrot.birthPlace)
            .put("species_id", species?.id).put("species", species?.let(::speciesJson))
    }

    private fun speciesJson(species: Species): JSONObject =
        JSONObject().put("id", species.id).put("name", species.name).put("care_level", species.careLevel)
            .put("reference_weight_g", species.referenceWeight).put("plumage_json", species.plumageJson)

    private fun ageDisplay(birth: LocalDate): String {
        val age = Period.between(birth, LocalDate.now(clock.withZone(ZoneId.of("Asia/Shanghai"))))
        return when {
            age.isNegative -> "未出生"
            age.years > 0 -> if (age.months > 0) "${age.years}岁${age.months}个月" else "${age.years}岁"
            age.months > 0 -> "${age.months}个月"
            else -> "${age.days}天"
        }
    }

    private fun recordJson(record: Record): JSONObject {
        val parrot = parrots.getValue(record.parrotId)
        return JSONObject(record.fields.toString())
            .put("id", record.id).put("type", record.type).put("parrot_id", parrot.id)
            .put("parrot", if (record.type == "breeding") null else JSONObject().put("id", parrot.id).put("name", parrot.name))
            .put("record_date", record.recordDate.toString()).put("created_at", record.createdAt.toString())
    }

    /** A team has no paid plan here, so subscription_level, subscription_expire_at and expire_at are left out. */
    private fun teamJson(team: Team, user: User): JSONObject =
        JSONObject().put("id", team.id).put("name", team.name).put("role", team.roles[user.id])
            .put("member_count", team.roles.size).put("created_at", team.createdAt.toString())

    private fun terminalJson(terminal: Terminal): JSONObject =
        JSONObject().put("id", terminal.id).put("name", terminal.name).put("terminalType", terminal.type)
            .put("terminalTypeLabel", TERMINAL_LABELS.getValue(terminal.type))
            .put("hardwareId", if (terminal.type == "smart_stand") "stand-s3-${terminal.deviceId}" else null)
            .put("bluetoothName", TERMINAL_PREFIXES.getValue(terminal.type) + terminal.deviceId.takeLast(4).uppercase())
            .put("deviceId", terminal.deviceId).put("revoked", false).put("deletionPending", false)
            .put("networkRecovery", false).put("message", "")

    // ---- Home: recent records, today's checklist, weather (with Open-Meteo's current-weather query), wiki, shop
    // products and the experience inbox: their state, seeding (and the books' transactions), routes and helpers ----

    private class WeatherStation(val latitude: Double, val longitude: Double, val city: String, val temperature: Double, val code: Int)
    private class WikiArticle(val filename: String, val title: String, val summary: String, val date: LocalDate) { var readCount = 0 }
    private class ShopProduct(val id: Int, val title: String, val price: String, val promotionLink: String?)
    private class InboxMessage(val id: Int, val userId: Int, val title: String, val content: String, val createdAt: Instant) { var read = false }

    private val weatherStations = mutableListOf<WeatherStation>()
    private val wikiArticles = mutableListOf<WikiArticle>()
    private val shopProducts = mutableListOf<ShopProduct>()
    private val inbox = linkedMapOf<Int, InboxMessage>()

    /** Books an "expense" or "income" of a built-in [category] in the personal books of [userId] today; returns its id. */
    @Synchronized
    fun addTransaction(userId: Int, kind: String, amount: Double, category: String): Int {
        require(userId in users && BUILT_IN_CATEGORIES[kind]?.containsKey(category) == true) { "no user $userId or category $kind $category" }
        val entry = Entry(nextId++, kind, "user:$userId", category, amount, "", today(), null, now())
        entries[entry.id] = entry
        return entry.id
    }

    /** The current weather at a place: its temperature and WMO weather code, as a weather service reports them. */
    @Synchronized
    fun setWeather(latitude: Double, longitude: Double, city: String, temperature: Double, code: Int) {
        weatherStations += WeatherStation(latitude, longitude, city, temperature, code)
    }

    /** Publishes a wiki article today. */
    @Synchronized
    fun addWikiArticle(title: String, summary: String) {
        wikiArticles += WikiArticle("article-${nextId++}", title, summary, today())
    }

    /** Lists a product in the shop, bought through [promotionLink] when given. */
    @Synchronized
    fun addShopProduct(title: String, price: String, promotionLink: String?) {
        shopProducts += ShopProduct(nextId++, title, price, promotionLink)
    }

    /** Puts an unread message into the experience inbox of [userId]; returns its id. */
    @Synchronized
    fun addInboxMessage(userId: Int, title: String, content: String): Int {
        require(userId in users) { "no user $userId" }
        val message = InboxMessage(nextId++, userId, title, content, now())
        inbox[message.id] = message
        return message.id
    }

    init {
        api("GET", "records/recent") { call ->
            val limit = call.query["limit"]?.toIntOrNull()?.coerceIn(1, 50) ?: 8
            val visible = visibleParrots(call).map { it.id }.toSet()
            JSONObject().apply {
                listOf("feeding", "health", "cleaning", "breeding").forEach { type ->
                    put(type, JSONArray(records.values.filter { it.type == type && it.parrotId in visible }
                        .sortedWith(compareByDescending<Record> { it.recordDate }.thenByDescending { it.id }).take(limit).map(::recordJson)))
                }
            }
        }
        api("GET", "home/today-checklist") { call ->
            val visible = visibleParrots(call).associateBy { it.id }
            val today = today()
            val done = records.values.filter { it.parrotId in visible && it.recordDate == today }.map { it.type }.toSet()
            val items = JSONArray()
            if (visible.isNotEmpty()) CHECKLIST.forEach { (type, title) ->
                items.put(JSONObject().put("key", type).put("title", title).put("completed", type in done).put("action", JSONObject().put("type", type)))
            }
            // A breeding record whose hatch date has come and that records no hatching asks for the hatch.
            records.values.filter { it.type == "breeding" && it.parrotId in visible && it.fields.optNullable("hatching_date") == null }.forEach { record ->
                val due = record.fields.optNullable("expected_hatch_date")?.let(::date) ?: return@forEach
                if (due.isAfter(today)) return@forEach
                items.put(JSONObject().put("key", "breeding_hatch_${record.id}").put("title", "${visible.getValue(record.parrotId).name}的蛋到了预计孵化日")
                    .put("completed", false).put("action", JSONObject().put("type", "breeding_hatch").put("record_id", record.id)))
            }
            JSONObject().put("items", items)
        }
        api("GET", "weather/current") { call ->
            val station = weatherAt(call) ?: throw ApiError(404, "暂无该地天气")
            val (text, icon) = WEATHER.entries.firstOrNull { station.code in it.key }?.value ?: ("多云" to "cloud.sun.fill")
            JSONObject().put("city", call.query["city"]?.ifBlank { null } ?: station.city).put("temp", station.temperature)
                .put("description", text).put("icon", icon)
        }
        // Open-Meteo (https://api.open-meteo.com/v1/forecast): the current temperature and weather code near a place.
        route("GET", "v1/forecast", signedIn = false) { call ->
            val station = weatherAt(call) ?: throw ApiError(400, "Parameter latitude and longitude are required")
            JSONObject().put("latitude", station.latitude).put("longitude", station.longitude)
                .put("current", JSONObject().put("temperature_2m", station.temperature).put("weather_code", station.code))
        }
        api("GET", "wiki/articles") { call ->
            val (page, perPage) = paging(call)
            val newest = wikiArticles.sortedByDescending { it.date }
            JSONObject().put("has_more", page * perPage < newest.size).put("items", JSONArray(newest.drop((page - 1) * perPage).take(perPage).map {
                JSONObject().put("filename", it.filename).put("title", it.title).put("summary", it.summary).put("date", it.date.toString())
                    .put("article_url", "${root()}/wiki/${it.filename}").put("read_count", it.readCount)
            }))
        }
        api("POST", "wiki/articles/read") { call ->
            val article = wikiArticles.firstOrNull { it.filename == call.body.optNullable("filename") } ?: throw ApiError(404, "文章不存在")
            article.readCount++
            JSONObject().put("read_count", article.readCount)
        }
        api("GET", "shop/products") { _ ->
            JSONObject().put("has_configured_product", shopProducts.any { it.promotionLink != null }).put("products", JSONArray(shopProducts.map {
                JSONObject().put("id", it.id.toString()).put("title", it.title).put("price", it.price).put("promotionLink", it.promotionLink)
            }))
        }
        api("GET", "experience/inbox") { call ->
            JSONObject().put("items", JSONArray(inbox.values.filter { it.userId == call.user.id }.sortedByDescending { it.createdAt }.map {
                JSONObject().put("id", it.id).put("type", "system").put("title", it.title).put("content", it.content)
                    .put("created_at", it.createdAt.toString()).put("read", it.read)
            }))
        }
        // ids marks those messages read, clear marks them all read, clear_all deletes them all.
        api("POST", "experience/inbox/read") { call ->
            val mine = inbox.values.filter { it.userId == call.user.id }
            val ids = call.body.optJSONArray("ids")?.let { ids -> (0 until ids.length()).map { ids.optInt(it) }.toSet() }.orEmpty()
            when {
                call.body.optBoolean("clear_all") -> mine.forEach { inbox.remove(it.id) }
                call.body.optBoolean("clear") -> mine.forEach { it.read = true }
                else -> mine.filter { it.id in ids }.forEach { it.read = true }
            }
            JSONObject().put("unread", inbox.values.count { it.userId == call.user.id && !it.read })
        }
    }

    /** The place named by the query's city, else the one nearest its latitude and longitude. */
    private fun weatherAt(call: Call): WeatherStation? {
        call.query["city"]?.let { city -> weatherStations.firstOrNull { it.city == city }?.let { return it } }
        val latitude = call.query["latitude"]?.toDoubleOrNull() ?: return null
        val longitude = call.query["longitude"]?.toDoubleOrNull() ?: return null
        return weatherStations.minByOrNull { (it.latitude - latitude).pow(2) + (it.longitude - longitude).pow(2) }
    }

    // ---- Small helpers ----

    private fun now(): Instant = clock.instant().truncatedTo(ChronoUnit.SECONDS)

    private fun hex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun hash(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun JSONObject.optNullable(name: String): String? = if (isNull(name)) null else optString(name)

    // ---- Expenses and income, transaction categories, statistics ----

    private class Entry(
        val id: Int, val kind: String, val ledger: String, var category: String, var amount: Double,
        var description: String, var date: LocalDate, var parrotId: Int?, val createdAt: Instant,
    )
    private class Category(val id: Int, val ledger: String?, val name: String, val type: String)

    private val entries = linkedMapOf<Int, Entry>()
    private val categories = linkedMapOf<Int, Category>()

    init {
        BUILT_IN_CATEGORIES.forEach { (type, names) ->
            names.keys.forEach { name -> Category(nextId++, null, name, type).also { categories[it.id] = it } }
        }
        for ((kind, path) in listOf("expense" to "expenses", "income" to "incomes")) {
            api("POST", path) { call ->
                val entry = Entry(nextId++, kind, ledger(call), "", 0.0, "", LocalDate.MIN, null, now())
                writeEntry(call, entry)
                entries[entry.id] = entry
                entryJson(entry)
            }
            api("PUT", "$path/([0-9]+)") { call -> entryJson(writeEntry(call, ownEntry(call, kind))) }
            api("DELETE", "$path/([0-9]+)") { call ->
                entries.remove(ownEntry(call, kind).id)
                JSONObject().put("deleted", true)
            }
        }
        api("GET", "expenses/summary") { call ->
            val (expense, income) = ledgerEntries(call).partition { it.kind == "expense" }
            val totalExpense = expense.sumOf { it.amount }
            val totalIncome = income.sumOf { it.amount }
            JSONObject().put("total_expense", totalExpense).put("total_income", totalIncome).put("net_income", totalIncome - totalExpense)
        }
        api("GET", "expenses/transactions") { call ->
            val kind = when (call.query["type"] ?: "全部") {
                "全部" -> null
                "支出" -> "expense"
                "收入" -> "income"
                else -> throw ApiError(400, "不支持的记录类型")
            }
            val (page, perPage) = paging(call)
            val matching = ledgerEntries(call).filter { kind == null || it.kind == kind }
                .sortedWith(compareByDescending<Entry> { it.date }.thenByDescending { it.id })
            JSONObject().put("items", JSONArray(matching.drop((page - 1) * perPage).take(perPage).map(::entryJson)))
                .put("total", matching.size).put("page", page).put("per_page", perPage).put("has_next", page * perPage < matching.size)
        }
        api("GET", "expenses/trend") { call ->
            val length = when (call.query["period"] ?: "day") {
                "day" -> 10
                "month" -> 7
                else -> throw ApiError(400, "不支持的统计周期")
            }
            val buckets = ledgerEntries(call).groupBy { it.date.toString().take(length) }.toSortedMap()
            JSONArray(buckets.map { (date, inBucket) ->
                val income = inBucket.filter { it.kind == "income" }.sumOf { it.amount }
                val expense = inBucket.filter { it.kind == "expense" }.sumOf { it.amount }
                JSONObject().put("date", date).put("income", income).put("expense", expense).put("net", income - expense)
            })
        }
        api("GET", "transaction-categories") { call ->
            val type = categoryType(call.query["type"])
            JSONArray(categoriesOf(ledger(call), type).map { category ->
                JSONObject().put("id", category.id).put("name", category.name).put("type", category.type)
                    .put("icon", JSONObject.NULL).put("is_custom", category.ledger != null)
            })
        }
        api("POST", "transaction-categories") { call ->
            val type = categoryType(call.body.optNullable("type"))
            val name = call.body.optNullable("name").orEmpty().trim()
            if (name.isEmpty()) throw ApiError(400, "请输入类别名称")
            if (name.length > 10) throw ApiError(400, "类别名称不能超过10个字")
            val ledger = ledger(call)
            if (categoriesOf(ledger, type).any { it.name == name || categoryTitle(it.name, type) == name }) throw ApiError(400, "该类别已存在")
            val category = Category(nextId++, ledger, name, type)
            categories[category.id] = category
            JSONObject().put("id", category.id).put("name", name).put("type", type).put("is_custom", true)
        }
        api("DELETE", "transaction-categories/([0-9]+)") { call ->
            val category = categories[call.params[0].toInt()] ?: throw ApiError(404, "类别不存在")
            if (category.ledger == null) throw ApiError(403, "系统类别不能删除")
            if (category.ledger != ledger(call)) throw ApiError(404, "类别不存在")
            categories.remove(category.id)
            JSONObject().put("deleted", true)
        }
        api("GET", "statistics/overview") { call ->
            val visible = visibleParrots(call)
            val ids = visible.map { it.id }.toSet()
            val today = today()
            val month = ledger(call).let { ledger -> entries.values.filter { it.ledger == ledger && it.date.withDayOfMonth(1) == today.withDayOfMonth(1) } }
            val weights = visible.mapNotNull { latestWeight(it) }
            JSONObject().put("total_parrots", visible.size)
                .put("health_status", JSONObject(visible.groupingBy { currentHealth(it) }.eachCount()))
                .put("today_records", JSONObject().put("feeding", records.values.count { it.type == "feeding" && it.parrotId in ids && it.recordDate == today }))
                .put("avg_weight", if (weights.isEmpty()) 0.0 else weights.average())
                .put("monthly_expense", month.filter { it.kind == "expense" }.sumOf { it.amount })
                .put("monthly_income", month.filter { it.kind == "income" }.sumOf { it.amount })
        }
        api("GET", "statistics/weight-trends") { call ->
            val from = call.query["days"]?.let { days -> today().minusDays((days.toLongOrNull() ?: throw ApiError(400, "天数不正确")) - 1) }
            JSONObject().put("series", JSONArray(visibleParrots(call).mapNotNull { parrot ->
                val points = records.values
                    .filter { it.parrotId == parrot.id && it.fields.optDouble("weight", 0.0) > 0 && (from == null || !it.recordDate.isBefore(from)) }
                    .sortedBy { it.recordDate }
                    .map { JSONObject().put("date", it.recordDate.toString()).put("weight", it.fields.getDouble("weight")) }
                if (points.isEmpty()) null
                else JSONObject().put("parrot_id", parrot.id).put("parrot_name", parrot.name)
                    .put("species_name", parrot.speciesName).put("points", JSONArray(points))
            }))
        }
        api("GET", "statistics/expense-analysis") { call ->
            val months = call.query["months"]?.toLongOrNull()?.takeIf { it > 0 } ?: 1
            val from = today().withDayOfMonth(1).minusMonths(months - 1)
            val totals = entries.values.filter { it.ledger == ledger(call) && it.kind == "expense" && !it.date.isBefore(from) }
                .groupBy { categoryTitle(it.category, "expense") }.mapValues { (_, spent) -> spent.sumOf { it.amount } }
            JSONObject().put("category_expenses", JSONArray(totals.entries.sortedByDescending { it.value }.map {
                JSONObject().put("category", it.key).put("total_amount", it.value)
            }))
        }
    }

    /** Team mode (as visibleParrots) keeps the team's books; personal mode the user's own. */
    private fun ledger(call: Call): String =
        call.user.currentTeamId?.takeIf { call.header("X-User-Mode") == "team" }?.let { "team:$it" } ?: "user:${call.user.id}"

    /** The ledger's entries from start_date up to end_date (exclusive), each optional. */
    private fun ledgerEntries(call: Call): List<Entry> {
        val start = call.query["start_date"]?.let(::date)
        val end = call.query["end_date"]?.let(::date)
        val ledger = ledger(call)
        return entries.values.filter { it.ledger == ledger && (start == null || !it.date.isBefore(start)) && (end == null || it.date.isBefore(end)) }
    }

    private fun ownEntry(call: Call, kind: String): Entry =
        entries[call.params[0].toInt()]?.takeIf { it.kind == kind && it.ledger == ledger(call) } ?: throw ApiError(404, "记录不存在")

    /** Checks every field before changing any, so a refused write leaves the entry as it was. */
    private fun writeEntry(call: Call, entry: Entry): Entry {
        val category = call.body.optNullable("category")?.trim().orEmpty()
        if (category.isEmpty()) throw ApiError(400, "请选择类别")
        if (categoriesOf(ledger(call), entry.kind).none { it.name == category }) throw ApiError(400, "类别不存在")
        val amount = call.body.optDouble("amount", Double.NaN)
        if (amount.isNaN() || amount <= 0) throw ApiError(400, "金额必须大于0")
        val date = date(call.body.optNullable("date").orEmpty().trim())
        val parrotId = if (call.body.isNull("parrot_id")) null else call.body.optInt("parrot_id")
        if (parrotId != null && visibleParrots(call).none { it.id == parrotId }) throw ApiError(404, "鹦鹉不存在")
        entry.category = category
        entry.amount = amount
        entry.description = call.body.optNullable("description").orEmpty()
        entry.date = date
        entry.parrotId = parrotId
        return entry
    }

    private fun entryJson(entry: Entry): JSONObject {
        val parrot = entry.parrotId?.let(parrots::get)
        return JSONObject().put("id", "${entry.kind}_${entry.id}").put("type", if (entry.kind == "income") "收入" else "支出")
            .put("original_type", entry.kind).put("category", entry.category).put("category_text", categoryTitle(entry.category, entry.kind))
            .put("amount", entry.amount).put("description", entry.description).put("date", entry.date.toString())
            .put("created_at", entry.createdAt.toString()).put("parrot_id", parrot?.id).put("parrot_name", parrot?.name)
            .put("ring_number", parrot?.ringNumber)
    }

    private fun categoryType(type: String?): String =
        type?.takeIf { it == "expense" || it == "income" } ?: throw ApiError(400, "不支持的类别类型")

    private fun categoriesOf(ledger: String, type: String): List<Category> =
        categories.values.filter { it.type == type && (it.ledger == null || it.ledger == ledger) }

    /** A built-in category's title; an account's own category is its name. */
    private fun categoryTitle(name: String, type: String): String = BUILT_IN_CATEGORIES[type]?.get(name) ?: name

    /** The last weight a record gave, else the parrot's own. */
    private fun latestWeight(parrot: Parrot): Double? =
        records.values.filter { it.parrotId == parrot.id && it.fields.optDouble("weight", 0.0) > 0 }
            .maxWithOrNull(compareBy<Record> { it.recordDate }.thenBy { it.id })?.fields?.getDouble("weight") ?: parrot.weight

    private fun currentHealth(parrot: Parrot): String =
        records.values.filter { it.parrotId == parrot.id && it.type == "health" }.maxByOrNull { it.recordDate }
            ?.fields?.optNullable("health_status") ?: parrot.healthStatus

    private fun today(): LocalDate = LocalDate.now(clock.withZone(ZoneId.systemDefault()))

    // ---- Records: add, detail, operation log, edit, delete; finishing breeding and nest removal; feed types ----

    /** Who made a record through the API and what was done to it since, oldest first. */
    private class RecordLog(val creatorId: Int) { val operations = mutableListOf<JSONObject>() }
    private class FeedType(val id: Int, val ledger: String?, var name: String, var kind: String, var unit: String)

    private val recordLogs = hashMapOf<Int, RecordLog>()
    private val feedTypes = linkedMapOf<Int, FeedType>()
    private val members = hashSetOf<Int>()

    /** A paid membership for [userId]; only the tests mark one, as nothing here takes a payment. */
    @Synchronized
    fun grantMembership(userId: Int) {
        members += userId
    }

    /** Adds a breeding record of the pair, mated on [matingDate], as a member made it earlier; [fields] are its other snake_case keys. */
    @Synchronized
    fun addBreedingRecord(maleId: Int, femaleId: Int, matingDate: String, fields: Map<String, Any?> = emptyMap()): Int {
        val json = JSONObject(fields).put("mating_date", matingDate).put("record_time", "$matingDate 08:00")
        listOf("male_parrot" to maleId, "female_parrot" to femaleId).forEach { (parent, id) ->
            json.put("${parent}_id", id).put(parent, JSONObject().put("id", id).put("name", parrots.getValue(id).name))
        }
        json.put("nest_removal_reminder_text", reminderText(json, "expected_nest_removal_date", "nest_removal_lead_days", "掏窝"))
        val record = Record(nextId++, "breeding", maleId, LocalDate.parse(matingDate), json, now())
        records[record.id] = record
        return record.id
    }

    init {
        BUILT_IN_FEED_TYPES.forEach { (name, kind) -> FeedType(nextId++, null, name, kind, "g").also { feedTypes[it.id] = it } }
        api("GET", "feed-types") { call -> JSONArray(feedTypesOf(call).map(::feedTypeJson)) }
        api("POST", "feed-types") { call ->
            val feedType = FeedType(nextId++, ledger(call), "", "", "")
            writeFeedType(call, feedType)
            feedTypes[feedType.id] = feedType
            feedTypeJson(feedType)
        }
        api("PUT", "feed-types/([0-9]+)") { call -> feedTypeJson(writeFeedType(call, ownFeedType(call, "修改"))) }
        api("DELETE", "feed-types/([0-9]+)") { call ->
            feedTypes.remove(ownFeedType(call, "删除").id)
            JSONObject().put("deleted", true)
        }
        api("POST", "records/(feeding|cleaning)") { call ->
            val type = call.params[0]
            val ids = call.body.optJSONArray("parrot_ids")?.let { ids -> List(ids.length()) { ids.optInt(it) } }.orEmpty().distinct()
            if (ids.isEmpty()) throw ApiError(400, "请选择鹦鹉")
            val feeds = call.body.optJSONArray("feed_type_ids")?.let { feeds -> List(feeds.length()) { feeds.optInt(it) } }.orEmpty()
            val body = JSONObject(call.body.toString())
            if (type == "feeding" && feeds.size > 1) {
                body.remove("amount")
                val amounts = call.body.optJSONObject("food_amounts") ?: JSONObject()
                body.put("summary_items", JSONArray(feeds.map { id ->
                    val feed = visibleFeedType(call, id)
                    feed.name + (amounts.optNullable(id.toString())?.trim()?.ifEmpty { null }?.let { " " + positive(it.toDoubleOrNull(), "食物量必须大于0", 10000.0).toBigDecimal().stripTrailingZeros().toPlainString() + feed.unit } ?: "")
                }))
            } else if (type == "feeding" && call.body.isNull("amount") && feeds.size == 1) {
                call.body.optJSONObject("food_amounts")?.optNullable(feeds[0].toString())?.trim()?.ifEmpty { null }?.let { body.put("amount", it.toDoubleOrNull() ?: -1.0) }
            }
            val made = ids.map { id -> parrotOf(call, id).id.let { newRecord(call, type, it, body) } }
            made.forEach { store(call, it) }
            JSONObject().put("records", JSONArray(made.map(::recordDetailJson)))
        }
        api("POST", "records/(health|breeding)") { call ->
            val type = call.params[0]
            if (type == "breeding") requireBreedingMember(call)
            val parrotId = call.body.optInt(if (type == "health") "parrot_id" else "male_parrot_id", -1).takeIf { it > 0 }
                ?: throw ApiError(400, if (type == "health") "请选择鹦鹉" else "请选择公鸟")
            recordDetailJson(newRecord(call, type, parrotOf(call, parrotId).id, call.body).also { store(call, it) })
        }
        api("GET", "records/(feeding|health|cleaning|breeding)/([0-9]+)") { call -> recordDetailJson(visibleRecord(call)) }
        api("GET", "records/(feeding|health|cleaning|breeding)/([0-9]+)/operations") { call ->
            JSONArray(recordLogs[visibleRecord(call).id]?.operations.orEmpty())
        }
        api("PUT", "records/(feeding|health|cleaning|breeding)/([0-9]+)") { call ->
            val record = visibleRecord(call)
            if (record.type == "breeding") requireBreedingMember(call)
            val fields = writeRecordFields(call, record.type, JSONObject(record.fields.toString()), call.body)
            recordDetailJson(replaceRecord(call, record, fields, "update"))
        }
        api("DELETE", "records/(feeding|health|cleaning|breeding)/([0-9]+)") { call ->
            val record = visibleRecord(call)
            if (record.type == "breeding") requireBreedingMember(call)
            records.remove(record.id)
            recordLogs.remove(record.id)
            JSONObject().put("deleted", true)
        }
        api("POST", "records/breeding/([0-9]+)/complete") { call ->
            val record = visibleRecord(call, "breeding")
            if (!record.fields.isNull("completed_date")) throw ApiError(400, "这一窝繁殖已经结束")
            recordDetailJson(replaceRecord(call, record, JSONObject(record.fields.toString()).put("completed_date", today().toString()), "complete"))
        }
        api("POST", "records/breeding/([0-9]+)/nest-removal/complete") { call ->
            val record = visibleRecord(call, "breeding")
            if (record.fields.isNull("expected_nest_removal_date")) throw ApiError(400, "这条繁殖记录没有设置掏窝")
            if (!record.fields.isNull("nest_removal_completed_date")) throw ApiError(400, "已经确认过掏窝")
            val fields = JSONObject(record.fields.toString()).put("nest_removal_completed_date", today().toString())
            recordDetailJson(replaceRecord(call, record, fields, "nest_removal"))
        }
    }

    private fun requireBreedingMember(call: Call) {
        if (call.user.id !in members) throw ApiError(403, "繁殖记录是会员功能，请先开通会员")
    }

    private fun feedTypesOf(call: Call): List<FeedType> = ledger(call).let { ledger -> feedTypes.values.filter { it.ledger == null || it.ledger == ledger } }

    private fun visibleFeedType(call: Call, id: Int): FeedType = feedTypesOf(call).firstOrNull { it.id == id } ?: throw ApiError(400, "食物类型不存在")

    private fun ownFeedType(call: Call, action: String): FeedType {
        val feedType = feedTypes[call.params[0].toInt()]?.takeIf { it.ledger == null || it.ledger == ledger(call) } ?: throw ApiError(404, "食物类型不存在")
        if (feedType.ledger == null) throw ApiError(403, "系统食物类型不能$action")
        return feedType
    }

    /** Checks every field before changing any. */
    private fun writeFeedType(call: Call, feedType: FeedType): FeedType {
        val name = call.body.optNullable("name")?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "请输入食物名称")
        if (name.length > 20) throw ApiError(400, "食物名称不能超过20个字")
        val kind = call.body.optNullable("type").orEmpty()
        if (kind !in FEED_TYPE_KINDS) throw ApiError(400, "请选择类型")
        val unit = call.body.optNullable("unit").orEmpty()
        if (unit != "g" && unit != "ml") throw ApiError(400, "单位只能是 g 或 ml")
        if (feedTypesOf(call).any { it.id != feedType.id && it.name == name }) throw ApiError(400, "该食物类型已存在")
        feedType.name = name
        feedType.kind = kind
        feedType.unit = unit
        return feedType
    }

    private fun feedTypeJson(feedType: FeedType): JSONObject =
        JSONObject().put("id", feedType.id).put("name", feedType.name).put("type", feedType.kind).put("unit", feedType.unit)
            .put("is_custom", feedType.ledger != null)

    private fun parrotOf(call: Call, id: Int): Parrot = visibleParrots(call).firstOrNull { it.id == id } ?: throw ApiError(404, "鹦鹉不存在")

    /** A record of a parrot the caller sees (a breeding pair by either parent), of the path's type when given. */
    private fun visibleRecord(call: Call, type: String = call.params[0]): Record {
        val visible = visibleParrots(call).map { it.id }.toSet()
        return records[call.params.last().toInt()]
            ?.takeIf { it.type == type && (it.parrotId in visible || it.fields.optInt("female_parrot_id") in visible) }
            ?: throw ApiError(404, "记录不存在")
    }

    private fun newRecord(call: Call, type: String, parrotId: Int, body: JSONObject): Record {
        val fields = writeRecordFields(call, type, JSONObject(), body)
        return Record(nextId++, type, parrotId, recordDay(type, fields), fields, now())
    }

    private fun store(call: Call, record: Record) {
        records[record.id] = record
        recordLogs[record.id] = RecordLog(call.user.id).also { it.operations += operationJson(call, "create", emptyMap()) }
    }

    /** Puts the changed record in place and logs what changed, field by field, as the app shows it. */
    private fun replaceRecord(call: Call, record: Record, fields: JSONObject, action: String): Record {
        val updated = Record(record.id, record.type, fields.optInt("male_parrot_id", record.parrotId), recordDay(record.type, fields), fields, record.createdAt)
        val before = recordView(record)
        val after = recordView(updated)
        val changes = after.keys.filter { before[it] != after[it] }.associateWith { before[it] to after[it] }
        records[record.id] = updated
        fields.put("updated_at", now().toString())
        recordLogs.getOrPut(record.id) { RecordLog(call.user.id) }.operations += operationJson(call, action, changes)
        return updated
    }

    private fun operationJson(call: Call, action: String, changes: Map<String, Pair<String?, String?>>): JSONObject =
        JSONObject().put("id", nextId++).put("action", action).put("operator_nickname", call.user.nickname)
            .put("operator_username", call.user.phone ?: call.user.accountUsername).put("created_at", now().toString())
            .put("changes", JSONObject(changes.mapValues { (key, change) ->
                JSONObject().put("from", change.first).put("to", change.second).put("unit", RECORD_UNITS[key])
            }))

    /** The record's fields as the app shows them (names for ids, labels for codes), for the operation log. */
    private fun recordView(record: Record): Map<String, String?> {
        val fields = record.fields
        fun text(key: String) = fields.optNullable(key)?.ifBlank { null }
        fun number(key: String) = if (fields.isNull(key)) null else fields.optDouble(key).let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
        fun name(key: String) = fields.optJSONObject(key)?.optNullable("name")
        val shown = when (record.type) {
            "feeding" -> mapOf("feeding_time" to text("feeding_time"), "feed_type" to name("feed_type"), "amount" to number("amount"))
            "health" -> mapOf("record_time" to text("record_time"), "health_status" to text("health_status_text"), "weight" to number("weight"), "description" to text("description"))
            "cleaning" -> mapOf("cleaning_time" to text("cleaning_time"), "cleaning_types" to text("cleaning_type_text"), "description" to text("description"))
            else -> mapOf("record_time" to text("record_time"), "male_parrot" to name("male_parrot"), "female_parrot" to name("female_parrot")) +
                listOf("mating_date", "egg_laying_date", "expected_hatch_date", "expected_nest_removal_date", "hatching_date", "completed_date", "nest_removal_completed_date")
                    .associateWith(::text) +
                listOf("egg_count", "chick_count", "success_rate", "hatch_lead_days", "nest_removal_lead_days").associateWith(::number)
        }
        return shown + mapOf("notes" to text("notes"), "photos" to (fields.optJSONArray("photos")?.length() ?: 0).toString())
    }

    /**
     * Writes the keys [body] has into [fields] (JSON null clears one), then checks what the type needs; a refused
     * write throws before the record changes, as [fields] is a copy.
     */
    private fun writeRecordFields(call: Call, type: String, fields: JSONObject, body: JSONObject): JSONObject {
        fun has(key: String) = body.has(key)
        fun clear(key: String) = body.isNull(key).also { if (it) fields.remove(key) }
        fun day(key: String) { if (has(key) && !clear(key)) fields.put(key, date(body.optString(key).trim().take(10)).toString()) }
        fun time(key: String, into: String = key) {
            if (has(key) && !clear(key)) fields.put(into, body.optString(key).trim().replace('T', ' ').take(16).also { date(it.take(10)) })
        }
        fun count(key: String) { if (has(key) && !clear(key)) fields.put(key, body.optInt(key, -1).also { if (it < 0) throw ApiError(400, "数量不能为负数") }) }
        fun text(key: String) { if (has(key)) fields.put(key, body.optNullable(key)?.trim()) }
        time("feeding_time"); time("cleaning_time"); time("record_time"); time("record_date", "record_time")
        if (has("feed_type_id") && !clear("feed_type_id")) {
            val feed = visibleFeedType(call, body.optInt("feed_type_id"))
            fields.put("feed_type_id", feed.id).put("feed_type", JSONObject().put("id", feed.id).put("name", feed.name).put("unit", feed.unit))
                .put("amount_unit", feed.unit)
        } else if (has("feed_type_id")) {
            fields.remove("feed_type"); fields.put("amount_unit", "g")
        }
        if (has("amount") && !clear("amount")) fields.put("amount", positive(body.optDouble("amount"), "食物量必须大于0", 10000.0))
        if (has("weight") && !clear("weight")) fields.put("weight", positive(body.optDouble("weight"), "体重应在0到5000克之间", 5000.0))
        if (has("health_status")) {
            val status = body.optNullable("health_status")
            fields.put("health_status", status).put("health_status_text", HEALTH_STATUS_LABELS[status] ?: throw ApiError(400, "健康状态不正确"))
        }
        text("description"); text("notes")
        if (body.optJSONArray("summary_items") != null) fields.put("summary_items", body.getJSONArray("summary_items"))
        if (has("cleaning_types")) {
            val types = body.getJSONArray("cleaning_types").let { types -> List(types.length()) { types.optString(it) } }.distinct()
            if (types.isEmpty()) throw ApiError(400, "请选择至少一种清洁类型")
            val labels = types.map { CLEANING_TYPE_LABELS[it] ?: throw ApiError(400, "清洁类型不正确") }
            fields.put("cleaning_type", types.joinToString(",")).put("cleaning_types", JSONArray(types)).put("cleaning_type_text", labels.joinToString("、"))
        }
        for (parent in listOf("male_parrot", "female_parrot")) {
            if (has("${parent}_id")) {
                val parrot = parrotOf(call, body.optInt("${parent}_id"))
                fields.put("${parent}_id", parrot.id).put(parent, JSONObject().put("id", parrot.id).put("name", parrot.name))
            }
        }
        listOf("mating_date", "egg_laying_date", "expected_hatch_date", "expected_nest_removal_date", "hatching_date").forEach(::day)
        listOf("egg_count", "chick_count", "hatch_lead_days", "nest_removal_lead_days").forEach(::count)
        if (has("success_rate") && !clear("success_rate")) {
            fields.put("success_rate", body.optDouble("success_rate").takeIf { it in 0.0..100.0 } ?: throw ApiError(400, "成功率应在0到100之间"))
        }
        if (has("photos")) fields.put("photos", body.getJSONArray("photos"))
        when (type) {
            "feeding" -> if (fields.isNull("feeding_time")) fields.put("feeding_time", nowText())
            "cleaning" -> if (fields.isNull("cleaning_time")) fields.put("cleaning_time", nowText())
            "health" -> if (fields.isNull("record_time")) fields.put("record_time", nowText())
            "breeding" -> {
                if (fields.isNull("male_parrot_id")) throw ApiError(400, "请选择公鸟")
                if (fields.isNull("female_parrot_id")) throw ApiError(400, "请选择母鸟")
                if (fields.optInt("male_parrot_id") == fields.optInt("female_parrot_id")) throw ApiError(400, "公鸟和母鸟不能是同一只")
                if (fields.isNull("mating_date")) throw ApiError(400, "请选择配对日期")
                if (fields.isNull("record_time")) fields.put("record_time", nowText())
                fields.put("hatch_reminder_text", reminderText(fields, "expected_hatch_date", "hatch_lead_days", "出壳"))
                fields.put("nest_removal_reminder_text", reminderText(fields, "expected_nest_removal_date", "nest_removal_lead_days", "掏窝"))
            }
        }
        if (type == "cleaning" && fields.isNull("cleaning_types")) throw ApiError(400, "请选择至少一种清洁类型")
        return fields
    }

    private fun positive(value: Double?, message: String, limit: Double): Double =
        value?.takeIf { !it.isNaN() && it > 0 && it <= limit } ?: throw ApiError(400, message)

    private fun reminderText(fields: JSONObject, dateKey: String, leadKey: String, event: String): String? {
        val day = fields.optNullable(dateKey) ?: return null
        val lead = fields.optInt(leadKey, if (event == "出壳") 2 else 0)
        return "预计 $day ${event}，" + if (lead == 0) "当天提醒" else "提前${lead}天提醒"
    }

    private fun recordDay(type: String, fields: JSONObject): LocalDate = date(
        when (type) {
            "feeding" -> fields.optString("feeding_time")
            "cleaning" -> fields.optString("cleaning_time")
            "breeding" -> fields.optString("mating_date")
            else -> fields.optString("record_time")
        }.take(10),
    )

    private fun nowText(): String = LocalDateTime.ofInstant(now(), ZoneId.systemDefault()).toString().replace('T', ' ').take(16)

    private fun recordDetailJson(record: Record): JSONObject {
        val creator = recordLogs[record.id]?.creatorId?.let(users::get) ?: users[parrots[record.parrotId]?.ownerId]
        val json = JSONObject(record.fields.toString()).put("id", record.id).put("type", record.type).put("parrot_id", record.parrotId)
            .put("record_date", record.recordDate.toString()).put("created_at", record.createdAt.toString())
            .put("created_by", creator?.let(::userJson)).put("created_by_nickname", creator?.nickname)
        parrots[record.parrotId]?.takeIf { record.type != "breeding" }?.let { json.put("parrot", JSONObject().put("id", it.id).put("name", it.name)) }
        return json
    }

    private companion object {
        val PHONE = Regex("1[0-9]{10}")
        const val CODE_LIFETIME = 300L
        const val RESEND_AFTER = 60L
        val WECHAT_CODE_LIFETIME: Duration = Duration.ofMinutes(5)
        val SESSION_LIFETIME: Duration = Duration.ofDays(30)
        val TERMINAL_LABELS = mapOf("smart_stand" to "智能站架", "reminder_terminal" to "提醒终端", "smart_scale" to "智能体重秤")
        val CHECKLIST = listOf("feeding" to "记录今日喂食", "cleaning" to "清洁鸟笼", "health" to "观察健康状况")
        val WEATHER = mapOf(
            setOf(0) to ("晴" to "sun.max.fill"), setOf(1, 2) to ("少云" to "cloud.sun.fill"), setOf(3) to ("阴" to "cloud.fill"),
            setOf(45, 48) to ("雾" to "cloud.fog.fill"), setOf(51, 53, 55, 56, 57) to ("毛毛雨" to "cloud.drizzle.fill"),
            setOf(61, 63, 65, 66, 67, 80, 81, 82) to ("雨" to "cloud.rain.fill"), setOf(71, 73, 75, 77, 85, 86) to ("雪" to "cloud.snow.fill"),
            setOf(95, 96, 99) to ("雷雨" to "cloud.bolt.rain.fill"),
        )
        val TRANSFER_CODE_LIFETIME: Duration = Duration.ofDays(1)
        val UPLOAD_FOLDERS = setOf("parrots", "parrots/avatars", "records")
        val IMAGE_TYPES = mapOf("image/jpeg" to "jpg", "image/png" to "png", "image/webp" to "webp")
        const val MAX_UPLOAD_BYTES = 5 * 1024 * 1024
        /** The species catalogue; the budgerigar's plumage_json carries colours and loci as PairingEngine reads them. */
        val SPECIES = listOf(
            Species(
                1, "虎皮鹦鹉", "easy", 35.0,
                """{"model_version":"1","scope":"common","notice":"结果仅供参考","colors":[{"name":"绿色"},{"name":"蓝色"},""" +
                    """{"name":"黄化"},{"name":"白化"}],"loci":{"blue":{"label":"蓝化","type":"recessive"},""" +
                    """"ino":{"label":"伊诺","type":"sex-linked"},"pied":{"label":"派特","type":"recessive"}}}""",
            ),
            Species(2, "玄凤鹦鹉", "easy", 90.0, null),
            Species(3, "牡丹鹦鹉", "medium", 50.0, null),
            Species(4, "和尚鹦鹉", "medium", 100.0, null),
            Species(5, "非洲灰鹦鹉", "hard", 450.0, null),
        )
        val TERMINAL_PREFIXES = mapOf("smart_stand" to "PKStand-", "reminder_terminal" to "PKCompanion-", "smart_scale" to "PKScale-")
        /** The server's own categories of each type, by name, with their titles. */
        val BUILT_IN_FEED_TYPES = listOf("谷物种子" to "seed", "滋养丸" to "pellet", "新鲜水果" to "fruit", "蔬菜" to "vegetable")
        val FEED_TYPE_KINDS = setOf("seed", "pellet", "fruit", "vegetable", "nut", "supplement", "other")
        val HEALTH_STATUS_LABELS = mapOf("healthy" to "健康", "sick" to "生病", "recovering" to "恢复中", "observation" to "观察中")
        val CLEANING_TYPE_LABELS = mapOf("cage" to "笼舍清洁", "food_bowl" to "食盆清洗", "water_bowl" to "水具清洗", "perch" to "站杆清洁",
            "toys" to "玩具清洁", "bath" to "洗澡", "disinfection" to "全面消毒")
        val RECORD_UNITS = mapOf("weight" to "g", "success_rate" to "%")
        val BUILT_IN_CATEGORIES = mapOf(
            "expense" to mapOf("food" to "食物", "medical" to "医疗", "toys" to "玩具", "cage" to "笼具",
                "baby_bird" to "幼鸟", "breeding_bird" to "种鸟", "other" to "其他"),
            "income" to mapOf("breeding_sale" to "繁殖销售", "bird_sale" to "鸟类销售", "service" to "服务收入",
                "competition" to "比赛奖金", "other" to "其他收入"),
        )
    }
}

/** Runs the stand-in alone: `main [port]` (default 8080) until the process ends. */
fun main(args: Array<String>) {
    val standIn = CloudStandIn().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Cloud stand-in: ${standIn.rootUrl}  (API under /api, update manifest under /downloads)")
}

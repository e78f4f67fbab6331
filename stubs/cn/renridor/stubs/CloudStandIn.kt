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
// The care guide and smart care advice are computed from the account's parrots, their records and the species catalogue;
// a wiki article's page is served where its article_url points.
// Membership plans are sold by orders, but no payment service exists here: an order stays unpaid (trade state NOTPAY).
package cn.renridor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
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
import kotlin.concurrent.thread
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
        /** "free" until a paid membership; nothing here sells one. */
        var tier = "free"
        var tierExpireAt: Instant? = null
        /** "user", or "super_admin" for an admin account. */
        var role = "user"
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
    private class Team(val id: Int, val name: String, val createdAt: Instant) {
        val roles = linkedMapOf<Int, String>()
        var description: String? = null
        /** The paid team level ("basic" or "advanced"), none while free. */
        var level: String? = null
        var levelExpireAt: Instant? = null
    }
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

    private fun root(): String = "http://127.0.0.1:${checkNotNull(front) { "not started" }.localPort}"

    fun start(port: Int = 0): CloudStandIn {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> try { respond(exchange) } finally { exchange.close() } }
            start()
        }
        front = openFront(port, server!!.address.port)
        return this
    }

    fun stop() {
        front?.close()
        front = null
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

    /** Makes [userId] an admin account ("super_admin"), as the cloud has them. */
    @Synchronized
    fun makeAdmin(userId: Int) {
        users.getValue(userId).role = "super_admin"
    }

    /** The account (its phone) and platform a push [token] is registered for, or null when none is. */
    @Synchronized
    fun pushDevice(token: String): Pair<String?, String>? = pushDevices[token]?.let { users[it.userId]?.phone to it.platform }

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
            if (purpose != "login" && purpose != "reset_password" && purpose != "bind_phone") throw ApiError(400, "不支持的验证码用途")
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
            if (folder == "records" && call.user.tier == "free") throw ApiError(403, "上传记录照片需要开通会员")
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

    /** A stand online holds its link to the cloud, so its connection and report are current (standSnapshot). */
    private fun standState(terminal: Terminal): JSONObject = standSnapshot(terminal)

    // ---- A stand's detail: its state and report, feeding, auto weight, assistant, voice, speaking practice,
    // firmware updates, companion and scale terminals' settings, and the stand's WebSocket stream. The stand itself
    // answers as an online one would: it applies each saved revision at once, takes a feeding 0.5 s after it is
    // sent and turns one portion a second, acknowledges a stop, and downloads, checks and installs an update over
    // about ten seconds. All of it is worked out from the requests and the clock when the state is read. ----

    private class FeedingJob(val id: Int, val historyId: Int, val cycles: Int, val autoOutlet: Boolean, val requestKey: String?, val at: Instant) {
        var stoppedAt: Instant? = null
    }
    private class PendingWeight(val id: Int, val weight: Double, val measuredAt: Instant)
    /** What the cloud holds of one stand (by its device id) and what the stand reported. */
    private class Stand {
        var revision = 1
        var config = JSONObject().put("enabled", true).put("sensitivity", 0.5).put("rewardIntervalSeconds", 120)
            .put("trimFill", 900).put("trimDispense", 1350).put("trimRest", 450)
        var autoUpdate = false
        var firmwareTesting = false
        var ota: JSONObject? = null
        var otaAt: Instant? = null
        var feedingRevision = 1
        var feedingConfig = JSONObject().put("plans", JSONArray()).put("minPieces", 1).put("maxPieces", 2).put("enabled", true)
        val jobs = mutableListOf<FeedingJob>()
        var stopRevision = 0
        var stopAt: Instant? = null
        var weightRevision = 1
        var weightEnabled = false
        val pending = mutableListOf<PendingWeight>()
        val recent = mutableListOf<JSONObject>()
        var assistantRevision = 1
        var bindingRevision = 0
        var activationCode = ""
        var assistantConfig = JSONObject().put("queryEnabled", true).put("feedingEnabled", false).put("careEnabled", false)
            .put("scheduleEnabled", false).put("requireConfirmation", true).put("defaultParrotId", JSONObject.NULL)
        var audioRevision = 1
        var volume = 40
        var autoVolume = false
        var voice = JSONObject().put("enabled", false).put("daily", true).put("intervalMinutes", 30).put("times", JSONArray().put("09:00"))
            .put("volume", 60).put("repeatCount", 1).put("repeatGapSeconds", 1).put("clip", "builtin").put("hasRecording", false)
        var trainingRevision = 1
        val plans = linkedMapOf<String, JSONObject>()
        var materialsRevision = 1
        val materials = linkedMapOf<String, JSONObject>()
        val groups = linkedMapOf<String, JSONObject>()
        /** Moves on with every change, so the stream knows when to send; observed is what the stand last showed. */
        var change = 0
        var observed = ""
    }

    private val standRelease = "0.8.121"
    private val stands = hashMapOf<String, Stand>()
    private val terminalConfigs = hashMapOf<Int, JSONObject>()

    /** Binds a stand that is powered on and online to [userId]; returns the terminal's id. */
    @Synchronized
    fun addOnlineStand(userId: Int, name: String): Int {
        val id = addTerminal(userId, name, "smart_stand")
        val deviceId = terminals.getValue(id).deviceId
        devices[deviceId] = Device(deviceId, "smart_stand", null, null, "0.8.120", online = true)
        return id
    }

    /**
     * The last bound online stand weighs a parrot of [grams]: with auto weight on, a weight within 10% of exactly one
     * of the account's parrots' latest is saved to it as a health record, any other waits for the owner to assign it.
     */
    @Synchronized
    fun standWeighs(grams: Double) {
        val terminal = terminals.values.last { it.type == "smart_stand" && devices[it.deviceId]?.online == true }
        val stand = standOf(terminal)
        if (!stand.weightEnabled) return
        val matches = parrots.values.filter { it.ownerId == terminal.userId }
            .filter { parrot -> latestWeight(parrot)?.let { kotlin.math.abs(it - grams) <= it * 0.1 } == true }
        if (matches.size == 1) saveStandWeight(stand, matches.single(), grams) else stand.pending += PendingWeight(nextId++, grams, now())
        stand.change++
    }

    /** The last bound online-capable stand loses or regains its link to the cloud. */
    @Synchronized
    fun setStandOnline(online: Boolean) {
        val terminal = terminals.values.last { it.type == "smart_stand" && devices[it.deviceId] != null }
        devices.getValue(terminal.deviceId).online = online
        standOf(terminal).change++
    }

    /** The last bound stand has this feeding plan (the next free slot, every day, running). */
    @Synchronized
    fun addStandPlan(time: String, portions: Int) {
        val stand = standOf(terminals.values.last { it.type == "smart_stand" })
        val plans = stand.feedingConfig.getJSONArray("plans")
        val id = (1..8).first { slot -> (0 until plans.length()).none { plans.getJSONObject(it).optInt("id") == slot } }
        val minute = time.substringBefore(':').toInt() * 60 + time.substringAfter(':').toInt()
        plans.put(JSONObject().put("id", id).put("minute", minute).put("days", 127).put("cycles", portions).put("enabled", true).put("autoOutlet", false))
        stand.feedingRevision++
    }

    private fun standOf(terminal: Terminal): Stand = stands.getOrPut(terminal.deviceId) { Stand() }

    private fun standTerminal(call: Call): Pair<Terminal, Stand> {
        val terminal = ownTerminal(call)
        if (terminal.type != "smart_stand") throw ApiError(404, "该设备不是智能站架")
        return terminal to standOf(terminal).also { advance(terminal, it) }
    }

    private fun standOnline(terminal: Terminal) = devices[terminal.deviceId]?.online == true

    private fun requireOnline(terminal: Terminal) {
        if (!standOnline(terminal)) throw ApiError(409, "站架当前不在线，本次未发送")
    }

    private fun requireRevision(body: JSONObject, current: Int) {
        if (body.optInt("revision", -1) != current) throw ApiError(409, "设置已在其他地方修改，请刷新后重试")
    }

    private fun saveStandWeight(stand: Stand, parrot: Parrot, grams: Double) {
        addRecord(parrot.id, "health", today().toString(), mapOf("weight" to grams, "health_status" to "healthy", "notes" to "智能站架自动称重"))
        stand.recent.add(0, JSONObject().put("parrotName", parrot.name).put("weight", grams).put("measuredAt", now().toString()))
    }

    private fun ms(from: Instant): Long = Duration.between(from, clock.instant()).toMillis()

    /** What the stand did since the last look: feedings turned, a stop acknowledged, an update run. */
    private fun advance(terminal: Terminal, stand: Stand) {
        if (!standOnline(terminal)) return
        stand.ota?.let { ota ->
            if (ms(stand.otaAt!!) >= 10_000 && ota.optString("status") != "success") {
                devices[terminal.deviceId]?.version = ota.getString("version")
                ota.put("status", "success")
            }
        }
        val observed = feedingStates(stand).toString() + stand.ota + stand.otaAt?.let { ms(it) / 1000 } + stand.stopAt?.let { ms(it) >= 500 }
        if (observed != stand.observed) {
            stand.observed = observed
            stand.change++
        }
    }

    private fun feedingStates(stand: Stand) = stand.jobs.map { jobState(stand, it) }

    /** A feeding job's status and finished portions: taken after 0.5 s, one portion a second, until stopped. */
    private fun jobState(stand: Stand, job: FeedingJob): Pair<String, Int> {
        val until = job.stoppedAt?.let { ms(job.at).coerceAtMost(Duration.between(job.at, it).toMillis()) } ?: ms(job.at)
        val done = ((until - 500) / 1000).toInt().coerceIn(0, job.cycles)
        return when {
            done >= job.cycles -> "completed" to done
            job.stoppedAt != null && ms(job.stoppedAt!!) >= 500 -> "stopped" to done
            until < 500 -> "pending" to 0
            else -> "running" to done
        }
    }

    private fun standSnapshot(terminal: Terminal): JSONObject {
        val stand = standOf(terminal)
        advance(terminal, stand)
        val device = devices[terminal.deviceId]
        val online = standOnline(terminal)
        val board = "esp32-s3-n16r8-expansion-two-hx711-voice"
        val state = JSONObject().put("online", online).put("reportFresh", online).put("serverTime", now().toString())
            .put("revision", stand.revision).put("config", JSONObject(stand.config.toString()))
            .put("hardwareId", "stand-s3-${terminal.deviceId}").put("productVariant", "standard")
            .put("capabilities", JSONObject().put("voiceReminders", true)).put("autoUpdate", stand.autoUpdate)
            .put("firmwareTesting", stand.firmwareTesting).put("ota", stand.ota?.let { JSONObject().put("requestId", it.get("requestId")).put("version", it.get("version")) } ?: JSONObject.NULL)
            .put("releases", JSONArray().put(JSONObject().put("version", standRelease).put("displayVersion", standRelease).put("board", board)
                .put("notes", "优化称重稳定性\n定时喂食更准时")))
        if (device == null || !online) return state
        val ota = stand.ota
        val otaMs = stand.otaAt?.let(::ms) ?: 0
        val installing = ota != null && ota.optString("status") != "success"
        val feeding = stand.jobs.any { jobState(stand, it).first == "running" }
        state.put("firmwareVersionLabel", device.version).put("connectedAt", now().toString()).put("reportedAt", now().toString())
            .put("lastSeenAt", now().toString())
        return state.put("reported", JSONObject().put("enabled", stand.config.optBoolean("enabled"))
            .put("bootEnabled", stand.config.optBoolean("enabled")).put("appliedRevision", stand.revision)
            .put("state", if (installing) "OTA" else if (feeding) "DISPENSING" else if (stand.config.optBoolean("enabled")) "WAITING" else "OFF").put("error", "").put("board", board)
            .put("version", device.version).put("offlineAutoStart", false).put("calibrated", true).put("endpointsReady", true)
            .put("perchGrams", 0).put("trayGrams", 0).put("bluetoothWeighing", false).put("homing", false).put("armed", false)
            .put("feedingActive", feeding).put("servoRamping", false).put("capture", -1).put("trimActive", false)
            .put("otaRequest", ota?.get("requestId") ?: JSONObject.NULL)
            .put("otaStatus", ota?.let { if (installing) "running" else "success" } ?: JSONObject.NULL)
            .put("otaStage", when { !installing -> JSONObject.NULL; otaMs < 6_000 -> "downloading"; otaMs < 8_000 -> "verifying"; else -> "rebooting" })
            .put("otaProgress", if (installing && otaMs < 6_000) (otaMs / 60).toInt().coerceIn(1, 100) else JSONObject.NULL)
            .put("otaError", JSONObject.NULL))
    }

    private fun feedingSnapshot(terminal: Terminal, stand: Stand, before: Int = Int.MAX_VALUE): JSONObject {
        val online = standOnline(terminal)
        val states = stand.jobs.associateWith { jobState(stand, it) }
        val active = states.values.any { it.first == "running" }
        val pendingJob = stand.jobs.lastOrNull { states.getValue(it).first == "pending" }
        val events = stand.jobs.filter { it.historyId < before }.sortedByDescending { it.historyId }
        val page = events.take(20)
        val ackStop = stand.stopAt?.let { ms(it) >= 500 } ?: true
        return JSONObject().put("revision", stand.feedingRevision).put("config", JSONObject(stand.feedingConfig.toString()))
            .put("online", online).put("reportedAt", now().toString()).put("stopRevision", stand.stopRevision)
            .put("dualOutletReady", false)
            .put("report", JSONObject().put("active", active).put("revision", stand.feedingRevision).put("storageFailed", false)
                .put("stopRevision", if (ackStop) stand.stopRevision else stand.stopRevision - 1)
                .put("lastCommand", stand.jobs.filter { states.getValue(it).first != "pending" }.maxOfOrNull { it.id } ?: 0))
            .put("command", pendingJob?.let { JSONObject().put("id", it.id).put("cycles", it.cycles) } ?: JSONObject.NULL)
            .put("jobs", JSONArray(stand.jobs.takeLast(10).reversed().map { JSONObject().put("id", it.id).put("status", states.getValue(it).first) }))
            .put("events", JSONArray(page.map { job ->
                val (status, done) = states.getValue(job)
                JSONObject().put("id", job.id).put("historyId", job.historyId).put("source", 0).put("state", status)
                    .put("completed", done).put("target", job.cycles).put("autoOutlet", job.autoOutlet).put("at", job.at.epochSecond)
            }))
            .put("eventHistory", JSONObject().put("hasMore", events.size > 20).put("nextBefore", page.lastOrNull()?.historyId ?: 0))
            .put("hasMore", events.size > 20).put("nextBefore", page.lastOrNull()?.historyId ?: 0)
    }

    private fun autoWeightSnapshot(terminal: Terminal, stand: Stand): JSONObject {
        val birds = parrots.values.filter { it.ownerId == terminal.userId }
        return JSONObject().put("revision", stand.weightRevision).put("enabled", stand.weightEnabled)
            .put("birds", JSONArray(birds.map { JSONObject().put("id", it.id).put("name", it.name) }))
            .put("birdSetupStatus", if (birds.isEmpty()) "no_parrots" else "ready")
            .put("pending", JSONArray(stand.pending.map { JSONObject().put("id", it.id).put("weight", it.weight).put("measuredAt", it.measuredAt.toString()) }))
            .put("pendingCount", stand.pending.size).put("recent", JSONArray(stand.recent.take(10)))
            .put("deviceResultSupported", true)
            .put("deviceResult", if (standOnline(terminal)) JSONObject().put("revision", stand.weightRevision).put("applied", true).put("error", "").put("enabled", stand.weightEnabled) else JSONObject.NULL)
    }

    private fun assistantSnapshot(terminal: Terminal, stand: Stand): JSONObject =
        JSONObject().put("revision", stand.assistantRevision).put("hardwareId", "stand-s3-${terminal.deviceId}")
            .put("assistant", JSONObject().put("bindingReady", true).put("message", "已绑定小智账号").put("activationCode", stand.activationCode)
                .put("canRefreshBinding", true).put("bindingRevision", stand.bindingRevision).put("state", "ready"))
            .put("config", JSONObject(stand.assistantConfig.toString()))

    private fun audioSnapshot(terminal: Terminal, stand: Stand): JSONObject =
        JSONObject().put("supported", true).put("revision", stand.audioRevision).put("volume", stand.volume)
            .put("autoVolume", stand.autoVolume).put("effectiveVolume", if (standOnline(terminal)) stand.volume else JSONObject.NULL)
            .put("online", standOnline(terminal)).put("saveError", false).put("confirmed", standOnline(terminal))

    private fun companionSnapshot(stand: Stand): JSONObject =
        JSONObject().put("supported", true)
            .put("training", JSONObject().put("revision", stand.trainingRevision).put("plans", JSONArray(stand.plans.map { (id, config) ->
                JSONObject().put("id", id).put("config", config)
            })).put("runs", JSONArray()))
            .put("materials", JSONObject().put("revision", stand.materialsRevision).put("items", JSONArray(stand.materials.values))
                .put("groups", JSONArray(stand.groups.values)))

    /** A companion or scale terminal: its details, its settings and the account's parrots it may care for. */
    private fun terminalSnapshot(terminal: Terminal): JSONObject =
        terminalJson(terminal).put("online", devices[terminal.deviceId]?.online == true)
            .put("config", terminalConfigs.getOrPut(terminal.id) { JSONObject().put("parrotIds", JSONArray()).put("reminders", JSONArray()).put("trainingEnabled", false) })
            .put("parrots", JSONArray(parrots.values.filter { it.ownerId == terminal.userId }.map { JSONObject().put("id", it.id).put("name", it.name) }))

    private fun changed(stand: Stand, value: JSONObject): JSONObject = value.also { stand.change++ }

    init {
        api("GET", "terminals/([0-9]+)") { call -> terminalSnapshot(ownTerminal(call)) }
        api("PUT", "terminals/([0-9]+)") { call ->
            val terminal = ownTerminal(call)
            terminalConfigs[terminal.id] = call.body.optJSONObject("config") ?: throw ApiError(400, "缺少设置")
            terminalSnapshot(terminal)
        }
        api("PUT", "terminals/([0-9]+)/stand") { call ->
            val (terminal, stand) = standTerminal(call)
            requireRevision(call.body, stand.revision)
            val config = call.body.optJSONObject("config") ?: throw ApiError(400, "缺少设置")
            if (config.opt("enabled") !is Boolean) throw ApiError(400, "设置不完整")
            stand.config = config
            stand.revision++
            changed(stand, standSnapshot(terminal))
        }
        api("PUT", "terminals/([0-9]+)/stand/auto-update") { call ->
            val (terminal, stand) = standTerminal(call)
            stand.autoUpdate = call.body.optBoolean("enabled")
            val installed = devices[terminal.deviceId]?.version.orEmpty()
            if (stand.autoUpdate && standOnline(terminal) && installed != standRelease && stand.ota == null) {
                stand.ota = JSONObject().put("requestId", hex(8)).put("version", standRelease)
                stand.otaAt = clock.instant()
            }
            changed(stand, standSnapshot(terminal))
        }
        api("PUT", "terminals/([0-9]+)/stand/firmware-testing") { call ->
            val (terminal, stand) = standTerminal(call)
            stand.firmwareTesting = call.body.optBoolean("enabled")
            changed(stand, standSnapshot(terminal))
        }
        api("GET", "terminals/([0-9]+)/stand/feeding") { call -> standTerminal(call).let { (terminal, stand) -> feedingSnapshot(terminal, stand) } }
        api("PUT", "terminals/([0-9]+)/stand/feeding") { call ->
            val (terminal, stand) = standTerminal(call)
            requireRevision(call.body, stand.feedingRevision)
            val config = call.body.optJSONObject("config") ?: throw ApiError(400, "缺少设置")
            if ((config.optJSONArray("plans")?.length() ?: 0) > 8) throw ApiError(400, "最多保存8个定时计划")
            stand.feedingConfig = config
            stand.feedingRevision++
            changed(stand, feedingSnapshot(terminal, stand))
        }
        api("POST", "terminals/([0-9]+)/stand/feeding/start") { call ->
            val (terminal, stand) = standTerminal(call)
            if (call.body.optBoolean("localQueryOnly")) return@api feedingSnapshot(terminal, stand)
            val key = call.body.optNullable("requestKey")
            val job = stand.jobs.firstOrNull { key != null && it.requestKey == key } ?: run {
                requireOnline(terminal)
                if (stand.jobs.any { jobState(stand, it).first in setOf("pending", "running") }) throw ApiError(409, "站架正在喂食，请稍后再试")
                val cycles = call.body.optInt("cycles")
                if (cycles !in 1..10) throw ApiError(400, "喂食份数需在1到10之间")
                FeedingJob(nextId++, nextId++, cycles, call.body.optBoolean("autoOutlet"), key, clock.instant()).also { stand.jobs += it }
            }
            stand.change++
            JSONObject().put("accepted", true).put("operation", "feeding-start").put("stopRevision", stand.stopRevision)
                .put("job", JSONObject().put("id", job.id).put("status", jobState(stand, job).first))
                .put("command", JSONObject().put("id", job.id).put("cycles", job.cycles))
        }
        api("POST", "terminals/([0-9]+)/stand/feeding/stop") { call ->
            val (terminal, stand) = standTerminal(call)
            requireOnline(terminal)
            stand.stopRevision++
            stand.stopAt = clock.instant()
            stand.jobs.filter { jobState(stand, it).first in setOf("pending", "running") }.forEach { it.stoppedAt = clock.instant() }
            changed(stand, feedingSnapshot(terminal, stand))
        }
        api("GET", "terminals/([0-9]+)/stand/feeding/history") { call ->
            val (terminal, stand) = standTerminal(call)
            feedingSnapshot(terminal, stand, call.query["before"]?.toIntOrNull() ?: Int.MAX_VALUE)
        }
        api("GET", "terminals/([0-9]+)/stand/auto-weight") { call -> standTerminal(call).let { (terminal, stand) -> autoWeightSnapshot(terminal, stand) } }
        api("PUT", "terminals/([0-9]+)/stand/auto-weight") { call ->
            val (terminal, stand) = standTerminal(call)
            requireRevision(call.body, stand.weightRevision)
            stand.weightEnabled = call.body.optBoolean("enabled")
            stand.weightRevision++
            changed(stand, autoWeightSnapshot(terminal, stand))
        }
        api("POST", "terminals/([0-9]+)/stand/auto-weight/([0-9]+)") { call ->
            val (terminal, stand) = standTerminal(call)
            val pending = stand.pending.firstOrNull { it.id == call.params[1].toInt() } ?: throw ApiError(404, "这条称重已处理")
            if (call.body.optString("action") == "confirm") {
                val parrot = parrots[call.body.optInt("parrotId")]?.takeIf { it.ownerId == terminal.userId } ?: throw ApiError(404, "鹦鹉不存在")
                saveStandWeight(stand, parrot, pending.weight)
            }
            stand.pending.remove(pending)
            changed(stand, autoWeightSnapshot(terminal, stand))
        }
        api("GET", "terminals/([0-9]+)/stand/assistant") { call -> standTerminal(call).let { (terminal, stand) -> assistantSnapshot(terminal, stand) } }
        api("PUT", "terminals/([0-9]+)/stand/assistant") { call ->
            val (terminal, stand) = standTerminal(call)
            requireRevision(call.body, stand.assistantRevision)
            stand.assistantConfig = call.body.optJSONObject("config") ?: throw ApiError(400, "缺少设置")
            stand.assistantRevision++
            changed(stand, assistantSnapshot(terminal, stand))
        }
        api("POST", "terminals/([0-9]+)/stand/assistant/binding") { call ->
            val (terminal, stand) = standTerminal(call)
            requireOnline(terminal)
            stand.bindingRevision++
            stand.activationCode = (1..6).map { random.nextInt(10) }.joinToString("")
            assistantSnapshot(terminal, stand).getJSONObject("assistant").put("bindingRequested", stand.bindingRevision)
        }
        api("GET", "terminals/([0-9]+)/stand/assistant/audio") { call -> standTerminal(call).let { (terminal, stand) -> audioSnapshot(terminal, stand) } }
        api("PUT", "terminals/([0-9]+)/stand/assistant/audio") { call ->
            val (terminal, stand) = standTerminal(call)
            requireRevision(call.body, stand.audioRevision)
            if (call.body.has("volume")) stand.volume = call.body.optInt("volume").also { if (it !in 0..100) throw ApiError(400, "音量需在0到100之间") }
            if (call.body.has("autoVolume")) stand.autoVolume = call.body.optBoolean("autoVolume")
            stand.audioRevision++
            changed(stand, audioSnapshot(terminal, stand))
        }
        api("GET", "terminals/([0-9]+)/stand/voice") { call -> JSONObject(standTerminal(call).second.voice.toString()) }
        api("PUT", "terminals/([0-9]+)/stand/voice") { call ->
            val (_, stand) = standTerminal(call)
            val times = call.body.optJSONArray("times") ?: JSONArray()
            if ((0 until times.length()).any { !Regex("([01][0-9]|2[0-3]):[0-5][0-9]").matches(times.optString(it)) }) throw ApiError(400, "提醒时间格式不正确")
            if (call.body.optString("clip") == "recording" && !stand.voice.optBoolean("hasRecording")) throw ApiError(400, "请先录制提醒语音")
            for (key in listOf("enabled", "daily", "intervalMinutes", "times", "volume", "repeatCount", "repeatGapSeconds", "clip")) {
                if (call.body.has(key)) stand.voice.put(key, call.body.get(key))
            }
            JSONObject(stand.voice.toString())
        }
        api("PUT", "terminals/([0-9]+)/stand/voice/recording") { call ->
            val (_, stand) = standTerminal(call)
            if (call.body.optString("audio").isEmpty()) throw ApiError(400, "录音为空")
            JSONObject(stand.voice.put("hasRecording", true).toString())
        }
        api("POST", "terminals/([0-9]+)/stand/voice/preview") { call ->
            val (terminal, _) = standTerminal(call)
            requireOnline(terminal)
            JSONObject().put("accepted", true)
        }
        api("GET", "terminals/([0-9]+)/stand/companion") { call -> companionSnapshot(standTerminal(call).second) }
        api("POST", "terminals/([0-9]+)/stand/companion") { call ->
            val (_, stand) = standTerminal(call)
            when (call.body.optString("action")) {
                "save_training_plan" -> {
                    requireRevision(call.body, stand.trainingRevision)
                    val id = call.body.optString("id").ifEmpty { "plan-" + hex(4) }
                    stand.plans[id] = call.body.optJSONObject("config") ?: throw ApiError(400, "缺少计划")
                }
                "delete_training_plan" -> {
                    requireRevision(call.body, stand.trainingRevision)
                    stand.plans.remove(call.body.optString("id"))
                }
                "stop_training" -> Unit
                else -> throw ApiError(400, "不支持的操作")
            }
            stand.trainingRevision++
            companionSnapshot(stand)
        }
        api("POST", "terminals/([0-9]+)/training/materials(/upload|/groups|/delete|/groups/delete)?") { call ->
            val (_, stand) = standTerminal(call)
            requireRevision(call.body, stand.materialsRevision)
            val id = call.body.optString("id").ifEmpty { hex(4) }
            val name = call.body.optString("name").trim()
            when (call.params[1]) {
                "/delete" -> stand.materials.remove(id)
                "/groups/delete" -> stand.groups.remove(id)
                "/groups" -> stand.groups[id] = JSONObject().put("id", id).put("name", name).put("builtin", false)
                    .put("materialIds", call.body.optJSONArray("materialIds") ?: JSONArray())
                else -> {
                    if (name.isEmpty()) throw ApiError(400, "请输入素材名称")
                    if (call.params[1] == "/upload" && call.body.optString("audio").isEmpty()) throw ApiError(400, "音频为空")
                    stand.materials[id] = JSONObject().put("id", id).put("name", name).put("voiceReady", true)
                        .put("text", call.body.optString("text")).put("source", if (call.params[1] == "/upload") "recording" else call.body.optString("source", "xiaozhi"))
                }
            }
            stand.materialsRevision++
            JSONObject().put("revision", stand.materialsRevision)
        }
    }

    /** The stand's WebSocket stream shares the API's port: a front socket answers it and passes any other request on. */
    private var front: ServerSocket? = null

    private fun openFront(port: Int, inner: Int): ServerSocket = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress("127.0.0.1", port))
        val listener = this
        thread(isDaemon = true, name = "cloud-stand-in") {
            while (!listener.isClosed) {
                val client = runCatching { listener.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serveConnection(client, inner) }
            }
        }
    }

    private fun serveConnection(client: Socket, inner: Int) = client.use {
        val input = client.getInputStream()
        val head = ByteArrayOutputStream()
        while (!head.toString(Charsets.ISO_8859_1).endsWith("\r\n\r\n")) head.write(input.read().takeIf { it >= 0 } ?: return@use)
        val lines = head.toString(Charsets.ISO_8859_1).split("\r\n")
        val headers = lines.drop(1).filter { ':' in it }.associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        if (headers["upgrade"].equals("websocket", ignoreCase = true)) return@use streamStand(client, lines[0].split(' ')[1], headers)
        Socket("127.0.0.1", inner).use { upstream ->
            upstream.getOutputStream().write(head.toByteArray())
            val back = thread(isDaemon = true) {
                runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) }
                runCatching { client.shutdownOutput() }
            }
            runCatching { input.copyTo(upstream.getOutputStream()) }
            runCatching { upstream.shutdownOutput() }
            back.join()
        }
    }

    /**
     * A stand's stream ("terminals/<id>/stand[/feeding|/auto-weight|/weighing]/stream", the owner's Native token): frames
     * {"type": "stand"|"feeding"|"auto-weight"|"weighing", "data": snapshot} on opening, on every change and every 20 s
     * (a weighing every second).
     */
    private fun streamStand(client: Socket, target: String, headers: Map<String, String>) {
        val match = Regex("/api/terminals/([0-9]+)/stand(/feeding|/auto-weight|/weighing)?/stream").matchEntire(target.substringBefore('?'))
        val key = headers["sec-websocket-key"]
        val out = client.getOutputStream()
        val terminal = synchronized(this) {
            val session = sessions[headers["authorization"].orEmpty().removePrefix("Native ").trim()]
            match?.let { terminals[it.groupValues[1].toInt()] }?.takeIf {
                session != null && !session.revoked && now().isBefore(session.expiresAt) && it.userId == session.userId && it.type == "smart_stand"
            }
        }
        if (terminal == null || key == null) {
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC11B6E").toByteArray()))
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        val type = match!!.groupValues[2].removePrefix("/").ifEmpty { "stand" }
        // The app's frames are read and dropped; its leaving ends the stream.
        thread(isDaemon = true) {
            runCatching { while (client.getInputStream().read() >= 0) Unit }
            runCatching { client.close() }
        }
        var sent = -1
        var sentAt = 0L
        while (!client.isClosed && server != null) {
            val frame = synchronized(this) {
                val stand = standOf(terminal).also { advance(terminal, it) }
                if (stand.change == sent && System.currentTimeMillis() - sentAt < if (type == "weighing") 1_000 else 20_000) return@synchronized null
                sent = stand.change
                sentAt = System.currentTimeMillis()
                val data = when (type) {
                    "feeding" -> feedingSnapshot(terminal, stand)
                    "auto-weight" -> autoWeightSnapshot(terminal, stand)
                    "weighing" -> weighingSnapshot(terminal)
                    else -> standSnapshot(terminal)
                }
                JSONObject().put("type", type).put("data", data).toString().toByteArray()
            }
            if (frame != null) {
                val length = if (frame.size < 126) byteArrayOf(frame.size.toByte()) else byteArrayOf(126, (frame.size shr 8).toByte(), frame.size.toByte())
                if (runCatching { out.write(byteArrayOf(0x81.toByte()) + length + frame) }.isFailure) return
            }
            Thread.sleep(300)
        }
    }

    // ---- Weighing on a stand: its scale, a phone's weighing session over the network, the weights saved ----

    /** A stand's scale: what lies on it (steady or not), the zero it remembers, and the phone's weighing session. */
    private class Scale {
        var load = 0.0
        var steady = true
        var zero = 0.0
        var tared = true
        var remembered = true
        var sessionId: String? = null
        var active = false
        var mode = "perch"
        var revision = 1L
        var sequence = 0L
        var heartbeatAt: Instant = Instant.EPOCH
        val saved = hashMapOf<String, JSONObject>()
    }
    private val scales = hashMapOf<String, Scale>()

    private fun scaleOf(terminal: Terminal) = scales.getOrPut(terminal.deviceId) { Scale() }

    /** The last bound stand's scale now carries [grams] (0: empty), steady or not. */
    @Synchronized
    fun standScale(grams: Double, steady: Boolean) {
        val terminal = terminals.values.last { it.type == "smart_stand" && devices[it.deviceId] != null }
        scaleOf(terminal).apply { load = grams; this.steady = steady }
        standOf(terminal).change++
    }

    /** The weights in the health records of the parrot named [name], oldest first. */
    @Synchronized
    fun healthWeights(name: String): List<Double> = records.values
        .filter { it.type == "health" && parrots[it.parrotId]?.name == name && it.fields.has("weight") }
        .map { it.fields.getDouble("weight") }

    /** The hardware id suffix of the stand bound as terminal [id]. */
    @Synchronized
    fun standHardware(id: Int): String = terminals.getValue(id).deviceId

    /** What the scale weighs now: an unsteady load wobbles by 3 g from one report to the next. */
    private fun scaleRaw(scale: Scale) = scale.load + if (scale.steady || scale.load == 0.0) 0.0 else if (scale.sequence % 2 == 0L) 3.0 else -3.0

    private fun weighingSnapshot(terminal: Terminal): JSONObject {
        val scale = scaleOf(terminal)
        val online = standOnline(terminal)
        // A session whose phone stopped its heartbeat lapses.
        if (scale.active && ms(scale.heartbeatAt) > 15_000) {
            scale.active = false
            scale.revision++
        }
        scale.sequence++
        val raw = scaleRaw(scale)
        return JSONObject().put("available", online).put("active", scale.active).put("sessionId", scale.sessionId ?: "")
            .put("revision", scale.revision).put("fresh", online).put("ageMs", 0)
            .put("reported", JSONObject().put("revision", scale.revision).put("bootId", 1).put("sequence", scale.sequence)
                .put("mode", scale.mode).put("fresh", online).put("error", 0).put("stable", scale.steady)
                .put("tared", scale.tared).put("grams", Math.round((raw - scale.zero) * 10) / 10.0).put("rawGrams", raw)
                .put("remembered", scale.remembered))
    }

    private fun ownScale(call: Call, scale: Scale) {
        if (!scale.active || scale.sessionId != call.body.optString("sessionId")) throw ApiError(409, "称重已结束，请重新开始称重")
    }

    init {
        api("GET", "terminals/([0-9]+)/stand/weighing") { call -> weighingSnapshot(standTerminal(call).first) }
        api("POST", "terminals/([0-9]+)/stand/weighing") { call ->
            val (terminal, stand) = standTerminal(call)
            requireOnline(terminal)
            val scale = scaleOf(terminal)
            val session = call.body.optString("sessionId")
            when (call.body.optString("action")) {
                "start" -> {
                    if (scale.active && scale.sessionId != session && ms(scale.heartbeatAt) <= 15_000) throw ApiError(409, "另一台手机正在称重")
                    scale.sessionId = session
                    scale.active = true
                    scale.mode = call.body.optString("mode", "perch")
                    scale.heartbeatAt = clock.instant()
                }
                "heartbeat" -> {
                    ownScale(call, scale)
                    scale.heartbeatAt = clock.instant()
                    return@api weighingSnapshot(terminal)
                }
                "tare" -> {
                    ownScale(call, scale)
                    if (call.body.optLong("revision") != scale.revision) throw ApiError(409, "称重状态已变化，请重试")
                    if (!scale.steady || kotlin.math.abs(scaleRaw(scale)) > 3000) throw ApiError(409, "读数不稳定，暂不能去皮")
                    scale.zero = scale.load
                    scale.tared = true
                    scale.remembered = false
                }
                "remember" -> {
                    ownScale(call, scale)
                    scale.remembered = true
                }
                "stop" -> if (scale.sessionId == session && scale.active) scale.active = false else return@api weighingSnapshot(terminal)
                else -> throw ApiError(400, "不支持的操作")
            }
            scale.revision++
            stand.change++
            weighingSnapshot(terminal)
        }
        // A stable, tared reading of the phone's session is saved to the parrot's health records, once per request key.
        api("POST", "terminals/([0-9]+)/stand/weighing/measurements") { call ->
            val (terminal, _) = standTerminal(call)
            val scale = scaleOf(terminal)
            scale.saved[call.body.optString("requestKey")]?.let { return@api it }
            ownScale(call, scale)
            val grams = Math.round((scaleRaw(scale) - scale.zero) * 10) / 10.0
            if (!scale.steady || !scale.tared || grams !in 1.0..3000.0) throw ApiError(409, "读数不稳定，本次未保存")
            saveWeighing(call, terminal, scale, grams, "站架联网称重")
        }
        // A weight the phone read over Bluetooth; only a stable one within the scale's range is saved.
        api("POST", "terminals/([0-9]+)/stand/measurements") { call ->
            val (terminal, _) = standTerminal(call)
            val scale = scaleOf(terminal)
            scale.saved[call.body.optString("requestKey")]?.let { return@api it }
            val grams = call.body.optDouble("weight")
            if (!call.body.optBoolean("stable") || grams !in 1.0..3000.0) throw ApiError(400, "只能保存稳定的有效体重")
            saveWeighing(call, terminal, scale, grams, "站架蓝牙称重")
        }
    }

    private fun saveWeighing(call: Call, terminal: Terminal, scale: Scale, grams: Double, notes: String): JSONObject {
        val parrot = parrots[call.body.optInt("parrotId")]?.takeIf { it.ownerId == terminal.userId } ?: throw ApiError(404, "鹦鹉不存在")
        val record = addRecord(parrot.id, "health", today().toString(), mapOf("weight" to grams, "health_status" to "healthy", "notes" to notes))
        return JSONObject().put("saved", true).put("recordId", record).put("parrotId", parrot.id).put("weight", grams)
            .also { scale.saved[call.body.optString("requestKey")] = it }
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
            .put("phone", user.phone).put("role", user.role).put("points", 0).put("created_at", user.createdAt.toString())
            .put("user_mode", user.userMode).put("subscription_tier", user.tier).put("effective_tier", user.tier)
            .put("membership_enabled", true).put("current_team_id", team?.id)
            .put("subscription_expire_at", user.tierExpireAt?.toString()).put("team_subscription_level", team?.level)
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

    /** A free team leaves subscription_level and subscription_expire_at out. */
    private fun teamJson(team: Team, user: User): JSONObject =
        JSONObject().put("id", team.id).put("name", team.name).put("role", team.roles[user.id])
            .put("member_count", team.roles.size).put("created_at", team.createdAt.toString())
            .put("description", team.description).put("subscription_level", team.level)
            .put("subscription_expire_at", team.levelExpireAt?.toString())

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
            // The real Open-Meteo computes weather for any coordinates and answers a bad request
            // with error true and a reason. It also adds fields such as timezone, elevation and
            // current_units, and lists only the current variables the request names. Here,
            // whatever is asked, only the nearest stored place's coordinates, temperature and
            // weather code come back.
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

    // ---- Care guide, smart care advice, the wiki's daily recommendation and article pages: computed from the account's
    // parrots and records, the species catalogue and the stored articles ----

    init {
        api("GET", "care-guide/personalized") { call ->
            val visible = visibleParrots(call)
            val species = visible.mapNotNull { parrot -> SPECIES.firstOrNull { it.name == parrot.speciesName } }.distinct()
            val sections = CARE_GUIDE.map { (title, items) -> careSection(title, items) } + species.map { kind ->
                careSection("${kind.name}养护要点", listOf(
                    "⚖️" to "成鸟参考体重约 ${grams(kind.referenceWeight)} 克，每周称重一次，体重下降超过 10% 请及时就医",
                    "📋" to "饲养难度：${CARE_LEVELS[kind.careLevel] ?: kind.careLevel}",
                    "🦜" to "你的${kind.name}：" + visible.filter { it.speciesName == kind.name }.joinToString("、") { it.name },
                ))
            }
            JSONObject().put("general", JSONObject().put("sections", JSONArray(sections)))
        }
        api("GET", "care-guide/smart-advice") { call ->
            JSONObject().put("items", JSONArray(visibleParrots(call).map { parrot ->
                JSONObject().put("parrot_id", parrot.id).put("parrot_name", parrot.name).put("species_name", parrot.speciesName.orEmpty())
                    .put("advice", JSONArray(smartAdvice(parrot).map { (category, suggestion) ->
                        JSONObject().put("category", category).put("suggestion", suggestion)
                    }))
            }))
        }
        // The day's article: the stored articles, newest first, taken in turn day by day.
        api("GET", "wiki/daily-recommendation") { _ ->
            val newest = wikiArticles.sortedByDescending { it.date }
            val article = newest.getOrNull(Math.floorMod(today().toEpochDay(), newest.size.coerceAtLeast(1)).toInt())
            JSONObject().put("recommendation", article?.let {
                JSONObject().put("filename", it.filename).put("title", it.title).put("summary", it.summary).put("date", it.date.toString())
                    .put("article_url", "${root()}/wiki/${it.filename}").put("read_count", it.readCount)
            } ?: JSONObject.NULL)
        }
        // An article's page, where its article_url points: the browser shows its title, date and summary.
        route("GET", "wiki/(article-[0-9]+)", signedIn = false) { call ->
            val article = wikiArticles.firstOrNull { it.filename == call.params[0] } ?: throw ApiError(404, "文章不存在")
            Upload("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${article.title}</title></head>" +
                "<body><h1>${article.title}</h1><p>${article.date}</p><p>${article.summary}</p></body></html>").toByteArray(Charsets.UTF_8))
        }
    }

    private fun careSection(title: String, items: List<Pair<String, String>>): JSONObject =
        JSONObject().put("title", title).put("items", JSONArray(items.map { (emoji, text) -> JSONObject().put("emoji", emoji).put("text", text) }))

    /**
     * Weight: the last two weighed records of the last 30 days, a drop of 5% or more flagged, and the species' reference
     * weight; feeding: the feeding records of the last 7 days; health: the current health status.
     */
    private fun smartAdvice(parrot: Parrot): List<Pair<String, String>> {
        val today = today()
        val own = records.values.filter { it.parrotId == parrot.id }
        val weights = own.filter { it.fields.optDouble("weight", 0.0) > 0 && !it.recordDate.isBefore(today.minusDays(29)) }
            .sortedWith(compareBy<Record> { it.recordDate }.thenBy { it.id }).map { it.fields.getDouble("weight") }
        val reference = SPECIES.firstOrNull { it.name == parrot.speciesName }?.referenceWeight
        val advice = mutableListOf<Pair<String, String>>()
        val last = weights.lastOrNull()
        val previous = weights.getOrNull(weights.size - 2)
        advice += "体重" to when {
            last == null -> "近 30 天没有体重记录，建议每周称重一次"
            previous != null && last <= previous * 0.95 ->
                "体重从 ${grams(previous)} 克降到 ${grams(last)} 克（下降 ${Math.round((previous - last) / previous * 100)}%），" +
                    "请留意进食和精神状态，持续下降请及时就医"
            reference != null && last < reference * 0.85 -> "最近体重 ${grams(last)} 克，低于品种参考体重 ${grams(reference)} 克，可适当增加营养"
            else -> "最近体重 ${grams(last)} 克，保持稳定"
        }
        val feedings = own.count { it.type == "feeding" && !it.recordDate.isBefore(today.minusDays(6)) }
        advice += "喂食" to if (feedings == 0) "近 7 天没有喂食记录，记得按时喂食并记录" else "近 7 天记录了 $feedings 次喂食，保持规律"
        when (currentHealth(parrot)) {
            "sick" -> advice += "健康" to "目前处于生病状态，注意保温、单独饲养并按医嘱用药"
            "recovering" -> advice += "健康" to "正在恢复期，继续观察精神和粪便，避免受凉"
        }
        return advice
    }

    private fun grams(weight: Double): String = if (weight % 1.0 == 0.0) weight.toLong().toString() else "%.1f".format(weight)

    // ---- Pairing: the cross by each species' plumage genetics, market prices, saved pairings ----

    private class Locus(val id: String, val label: String, val type: String, val incomplete: Boolean)
    private class PairingRecord(val id: Int, val userId: Int, val body: JSONObject, val createdAt: Instant)

    /** Reference prices (CNY) of each species' colours, as the market list shows them. */
    private val marketPrices = mapOf(
        "和尚鹦鹉" to mapOf("绿色" to 600.0, "蓝色" to 900.0, "黄化" to 1800.0, "白化" to 2600.0, "肉桂" to 1200.0, "蓝肉桂" to 1600.0),
        "虎皮鹦鹉" to mapOf("绿色" to 30.0, "蓝色" to 40.0, "黄化" to 60.0, "白化" to 70.0),
        "牡丹鹦鹉" to mapOf("绿色" to 120.0, "深绿" to 150.0, "橄榄绿" to 180.0, "蓝色" to 200.0, "黄化" to 260.0, "白化" to 380.0, "派特" to 220.0),
        "玄凤鹦鹉" to mapOf("原始灰" to 150.0, "黄化" to 260.0, "珍珠" to 220.0, "派特" to 240.0, "白脸" to 300.0, "白化" to 450.0),
    )
    private val pairingRecords = linkedMapOf<Int, PairingRecord>()

    init {
        api("POST", "pairing/calculate") { call ->
            if (call.user.tier == "free") throw ApiError(403, "配对计算为会员功能，开通会员后即可使用")
            val chosen = SPECIES.firstOrNull { it.id == call.body.optInt("species_id") } ?: throw ApiError(404, "品种不存在")
            val plumage = chosen.plumageJson ?: throw ApiError(400, "无法计算：${chosen.name}暂无羽色遗传数据")
            cross(JSONObject(plumage), call.body)
        }
        api("GET", "pairing/market-prices") { call ->
            val name = call.query["species"]
            JSONArray(marketPrices.filterKeys { name == null || it == name }.flatMap { (speciesName, prices) ->
                prices.entries.mapIndexed { index, (color, price) ->
                    JSONObject().put("id", SPECIES.first { it.name == speciesName }.id * 100 + index).put("species", speciesName)
                        .put("color_name", color).put("currency", "CNY").put("reference_price", price)
                        .put("updated_at", "2024-06-01").put("source", "鹦鹉管家行情参考")
                }
            })
        }
        api("GET", "pairing/records") { call ->
            JSONArray(pairingRecords.values.filter { it.userId == call.user.id }.reversed().map(::pairingRecordJson))
        }
        api("POST", "pairing/records") { call ->
            val body = call.body
            if (body.optNullable("species").isNullOrBlank()) throw ApiError(400, "请选择物种")
            if (body.optNullable("mother_color").isNullOrBlank() || body.optNullable("father_color").isNullOrBlank()) {
                throw ApiError(400, "请选择母鸟和公鸟的颜色")
            }
            if ((body.optJSONArray("results")?.length() ?: 0) == 0) throw ApiError(400, "没有可保存的配对结果")
            val record = PairingRecord(nextId++, call.user.id, JSONObject(body.toString()), now())
            pairingRecords[record.id] = record
            pairingRecordJson(record)
        }
        api("DELETE", "pairing/records/([0-9]+)") { call ->
            val record = pairingRecords[call.params[0].toInt()]?.takeIf { it.userId == call.user.id }
                ?: throw ApiError(404, "配对记录不存在")
            pairingRecords.remove(record.id)
            JSONObject().put("deleted", true).put("id", record.id)
        }
        api("DELETE", "pairing/records") { call ->
            val own = pairingRecords.values.filter { it.userId == call.user.id }
            own.forEach { pairingRecords.remove(it.id) }
            JSONObject().put("deleted", own.size)
        }
    }

    private fun pairingRecordJson(record: PairingRecord): JSONObject =
        JSONObject(record.body.toString()).put("id", record.id).put("created_at", record.createdAt.toEpochMilli())

    private fun lociOf(plumage: JSONObject): List<Locus> {
        val loci = plumage.getJSONObject("loci")
        return loci.keys().asSequence().map { id ->
            val item = loci.getJSONObject(id)
            Locus(id, item.getString("label"), item.getString("type"), item.optBoolean("incomplete"))
        }.toList()
    }

    private fun colorsOf(plumage: JSONObject): Map<String, Map<String, Int>> {
        val colors = plumage.getJSONArray("colors")
        return (0 until colors.length()).associate { index ->
            val item = colors.getJSONObject(index)
            val genes = item.optJSONObject("genes") ?: JSONObject()
            item.getString("name") to genes.keys().asSequence().associateWith { genes.getInt(it) }
        }
    }

    /**
     * Crosses the parents the body names (species_id, mother_/father_color, mother_/father_splits): each locus on its own,
     * then the product over loci. Answers each young's colour with its probability in percent, for male, female and
     * all young (as many sons as daughters).
     */
    private fun cross(plumage: JSONObject, body: JSONObject): JSONObject {
        val loci = lociOf(plumage)
        val colors = colorsOf(plumage)
        val mother = genotype(loci, colors, body, "mother", male = false)
        val father = genotype(loci, colors, body, "father", male = true)
        val male = young(loci, colors, mother, father, male = true)
        val female = young(loci, colors, mother, father, male = false)
        val all = linkedMapOf<String, Pair<Double, Set<String>>>()
        for (young in listOf(male, female)) for ((label, entry) in young) {
            val known = all[label]
            all[label] = (entry.first / 2 + (known?.first ?: 0.0)) to (known?.second.orEmpty() + entry.second)
        }
        fun results(young: Map<String, Pair<Double, Set<String>>>) = JSONArray(
            young.entries.sortedWith(compareByDescending<Map.Entry<String, Pair<Double, Set<String>>>> { it.value.first }.thenBy { it.key })
                .map { (label, entry) ->
                    JSONObject().put("label", label).put("prob", Math.round(entry.first * 10_000) / 100.0)
                        .put("gene_summary", entry.second.joinToString(" / "))
                },
        )
        return JSONObject().put("results", results(all)).put("male", results(male)).put("female", results(female))
            .put("notice", plumage.getString("notice")).put("scope", plumage.getString("scope"))
    }

    /** A parent's allele count per locus: its colour's genes plus one allele at each split locus; a hen has one Z. */
    private fun genotype(loci: List<Locus>, colors: Map<String, Map<String, Int>>, body: JSONObject, role: String, male: Boolean): Map<String, Int> {
        val name = body.optNullable("${role}_color").orEmpty()
        val genes = colors[name] ?: throw ApiError(400, "无法计算：没有“$name”这种颜色")
        val counts = loci.associate { locus ->
            val count = genes[locus.id] ?: 0
            locus.id to if (!male && locus.type == SEX_LINKED) minOf(count, 1) else count
        }.toMutableMap()
        val splits = body.optJSONArray("${role}_splits") ?: JSONArray()
        for (index in 0 until splits.length()) {
            val locus = loci.firstOrNull { it.id == splits.optString(index) } ?: throw ApiError(400, "无法计算：未知的基因")
            if (locus.type == "dominant") throw ApiError(400, "无法计算：${locus.label}为显性基因，没有携带状态")
            if (!male && locus.type == SEX_LINKED) throw ApiError(400, "无法计算：母鸟不会携带伴性基因${locus.label}")
            if (counts.getValue(locus.id) == 0) counts[locus.id] = 1
        }
        return counts
    }

    /** The young of one sex: label → (probability in 0..1, gene summaries). */
    private fun young(
        loci: List<Locus>, colors: Map<String, Map<String, Int>>, mother: Map<String, Int>, father: Map<String, Int>, male: Boolean,
    ): Map<String, Pair<Double, Set<String>>> {
        var outcomes = mapOf(emptyMap<String, Int>() to 1.0)
        for (locus in loci) {
            val fromFather = father.getValue(locus.id) / 2.0
            val counts = if (locus.type == SEX_LINKED) {
                // A son takes a Z from each parent; a daughter her father's Z and her mother's W.
                val fromMother = if (male) mother.getValue(locus.id) else 0
                mapOf(fromMother to 1 - fromFather, fromMother + 1 to fromFather)
            } else {
                val fromMother = mother.getValue(locus.id) / 2.0
                mapOf(
                    0 to (1 - fromFather) * (1 - fromMother),
                    1 to fromFather * (1 - fromMother) + (1 - fromFather) * fromMother,
                    2 to fromFather * fromMother,
                )
            }
            outcomes = buildMap {
                for ((genes, probability) in outcomes) for ((count, share) in counts) {
                    if (share > 0) merge(genes + (locus.id to count), probability * share, Double::plus)
                }
            }
        }
        val young = linkedMapOf<String, Pair<Double, Set<String>>>()
        for ((genes, probability) in outcomes) {
            val (label, summary) = phenotype(loci, colors, genes, male)
            young[label] = (probability + (young[label]?.first ?: 0.0)) to (young[label]?.second.orEmpty() + summary)
        }
        return young
    }

    /** The colour a genotype shows, with its splits ("绿色（携带蓝化）"), and its gene summary. */
    private fun phenotype(loci: List<Locus>, colors: Map<String, Map<String, Int>>, genes: Map<String, Int>, male: Boolean): Pair<String, String> {
        fun shown(locus: Locus, count: Int, visualAt: Int) = when {
            locus.type == "dominant" -> if (locus.incomplete) count else minOf(count, 1)
            count >= visualAt -> 2
            else -> 0
        }
        val expressed = loci.associate { it.id to shown(it, genes.getValue(it.id), if (!male && it.type == SEX_LINKED) 1 else 2) }
            .filterValues { it > 0 }
        val name = colors.entries.firstOrNull { (_, colorGenes) ->
            loci.associate { it.id to shown(it, colorGenes[it.id] ?: 0, 2) }.filterValues { it > 0 } == expressed
        }?.key ?: loci.filter { it.id in expressed }.joinToString("+") { it.label }
        val splits = loci.filter { it.type != "dominant" && it.id !in expressed && genes.getValue(it.id) > 0 }.map { it.label }
        val summary = loci.filter { genes.getValue(it.id) > 0 }.joinToString("、") {
            it.label + when {
                genes.getValue(it.id) == 2 -> "纯合"
                !male && it.type == SEX_LINKED -> "半合"
                else -> "杂合"
            }
        }.ifEmpty { "无突变基因" }
        return (if (splits.isEmpty()) name else "$name（携带${splits.joinToString("、")}）") to summary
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
    /** A paid membership (the tier "pro") for [userId]; only the tests mark one, as nothing here takes a payment. */
    @Synchronized
    fun grantMembership(userId: Int) {
        users.getValue(userId).tier = "pro"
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
        if (call.user.tier == "free") throw ApiError(403, "繁殖记录是会员功能，请先开通会员")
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

    // ---- Profile: the login password, phone and WeChat bindings, account deletion, reminder settings, feedback,
    // announcements and experience plans: their state, seeding, routes and helpers ----

    private class Feedback(val id: Int, val userId: Int, val content: String, val imageUrls: List<String>, val createdAt: Instant) {
        val replies = mutableListOf<Pair<String, Instant>>()
    }
    private class Announcement(val id: Int, val title: String, val content: String, val createdAt: Instant)
    private class ExperienceTask(val id: Int, val userId: Int, val title: String, val requirement: String, val dueDate: LocalDate, val accessUrl: String?) {
        var status = "pending"
        var submission: JSONObject? = null
    }
    private val reminderSwitches = listOf("enabled", "feedingReminder", "cleaningReminder", "healthReminder", "medicationReminder", "breedingReminder")
    private val reminderTimes = listOf("feedingReminderTime", "cleaningReminderTime", "medicationReminderTime")
    private val reminderSettings = hashMapOf<Int, JSONObject>()
    private val feedbacks = linkedMapOf<Int, Feedback>()
    private val announcements = linkedMapOf<Int, Announcement>()
    private val experiencePlans = hashMapOf<Int, String>()
    private val experienceTasks = linkedMapOf<Int, ExperienceTask>()

    /** Publishes an announcement; returns its id. */
    @Synchronized
    fun addAnnouncement(title: String, content: String): Int {
        val announcement = Announcement(nextId++, title, content, now())
        announcements[announcement.id] = announcement
        return announcement.id
    }

    /** Support answers the latest feedback sent. */
    @Synchronized
    fun replyToLatestFeedback(content: String) {
        checkNotNull(feedbacks.values.lastOrNull()) { "no feedback yet" }.replies += content to now()
    }

    /** Puts [userId] into the experience plan [planTitle] with a task due in a week; returns the task's id. */
    @Synchronized
    fun addExperienceTask(userId: Int, planTitle: String, title: String, requirement: String, accessUrl: String? = null): Int {
        require(userId in users) { "no user $userId" }
        experiencePlans[userId] = planTitle
        val task = ExperienceTask(nextId++, userId, title, requirement, LocalDate.now(clock).plusDays(7), accessUrl)
        experienceTasks[task.id] = task
        return task.id
    }

    /** The code last sent to a phone, as the phone's SMS inbox shows it. */
    @Synchronized
    fun lastPhoneCode(): String? = phoneCodes.values.maxByOrNull { it.issuedAt }?.code

    init {
        api("PUT", "users/me/password") { call ->
            val phone = call.user.phone ?: throw ApiError(400, "请先绑定手机号")
            val password = call.body.optNullable("password").orEmpty()
            if (password.length < 6) throw ApiError(400, "密码至少需要6位")
            useCode(phone, "reset_password", call.body.optNullable("code").orEmpty())
            call.user.passwordHash = hash(password)
            JSONObject().put("user", userJson(call.user))
        }
        api("PUT", "users/me/phone") { call ->
            val phone = call.phone()
            if (users.values.any { it.phone == phone && it !== call.user }) throw ApiError(409, "该手机号已绑定其他账号")
            useCode(phone, "bind_phone", call.body.optNullable("code").orEmpty())
            call.user.phone = phone
            JSONObject().put("user", userJson(call.user))
        }
        api("POST", "users/me/wechat") { call ->
            val issued = weChatCodes[call.body.optNullable("code").orEmpty()]
            if (issued == null || issued.used || !now().isBefore(issued.expiresAt)) throw ApiError(400, "微信授权已失效，请重试")
            if (users.values.any { it.wechatAppOpenid == issued.openid && it !== call.user }) throw ApiError(409, "该微信已绑定其他账号")
            issued.used = true
            call.user.wechatAppOpenid = issued.openid
            JSONObject().put("user", userJson(call.user))
        }
        api("DELETE", "users/me") { call ->
            users.remove(call.user.id)
            sessions.values.filter { it.userId == call.user.id }.forEach { it.revoked = true }
            JSONObject().put("deleted", true)
        }
        api("GET", "users/me/reminder-settings") { call -> reminderSettings[call.user.id] ?: JSONObject() }
        // Keeps the known switches and "HH:mm" times sent; a time in another form is refused.
        api("PUT", "users/me/reminder-settings") { call ->
            val saved = JSONObject()
            reminderSwitches.filter(call.body::has).forEach { saved.put(it, call.body.optBoolean(it)) }
            reminderTimes.forEach { key ->
                val time = call.body.optNullable(key) ?: return@forEach
                if (!Regex("([01][0-9]|2[0-3]):[0-5][0-9]").matches(time)) throw ApiError(400, "提醒时间格式不正确")
                saved.put(key, time)
            }
            call.body.optJSONObject("healthAlertPreferences")?.let { sent ->
                saved.put("healthAlertPreferences", JSONObject().also { prefs -> sent.keys().forEach { prefs.put(it, sent.optBoolean(it, true)) } })
            }
            reminderSettings[call.user.id] = saved
            saved
        }
        api("GET", "feedback/mine") { call ->
            JSONArray(feedbacks.values.filter { it.userId == call.user.id }.reversed().map(::feedbackJson))
        }
        api("POST", "feedback") { call ->
            val content = call.body.optNullable("content").orEmpty().trim()
            if (content.isEmpty()) throw ApiError(400, "请填写反馈内容")
            if (content.length > 500) throw ApiError(400, "反馈内容不能超过500字")
            val images = call.body.optJSONArray("image_urls")?.let { urls -> (0 until urls.length()).map(urls::getString) }.orEmpty()
            if (images.size > 3) throw ApiError(400, "最多上传3张图片")
            val feedback = Feedback(nextId++, call.user.id, content, images, now())
            feedbacks[feedback.id] = feedback
            feedbackJson(feedback)
        }
        api("GET", "announcements") { _ ->
            JSONObject().put("announcements", JSONArray(announcements.values.reversed().map(::announcementJson)))
        }
        api("GET", "announcements/([0-9]+)") { call ->
            val announcement = announcements[call.params[0].toInt()] ?: throw ApiError(404, "公告不存在或未发布")
            JSONObject().put("announcement", announcementJson(announcement))
        }
        api("GET", "experience/me") { call -> JSONObject().put("experience", experienceJson(call.user) ?: JSONObject.NULL) }
        api("POST", "experience/tasks/([0-9]+)/feedback") { call ->
            val task = experienceTasks[call.params[0].toInt()]?.takeIf { it.userId == call.user.id } ?: throw ApiError(404, "体验任务不存在")
            if (task.status != "pending" && task.status != "rejected") throw ApiError(400, "该任务已提交，等待审核")
            if (call.body.optNullable("feedback").isNullOrBlank()) throw ApiError(400, "请填写体验反馈")
            task.submission = JSONObject(call.body.toString())
            task.status = "submitted"
            JSONObject().put("experience", experienceJson(call.user))
        }
    }

    private fun feedbackJson(feedback: Feedback): JSONObject =
        JSONObject().put("id", feedback.id).put("content", feedback.content).put("created_at", feedback.createdAt.toString())
            .put("image_urls", JSONArray(feedback.imageUrls))
            .put("replies", JSONArray(feedback.replies.mapIndexed { index, (content, at) ->
                JSONObject().put("id", "${feedback.id}-${index + 1}").put("content", content).put("created_at", at.toString())
            }))

    private fun announcementJson(announcement: Announcement): JSONObject =
        JSONObject().put("id", announcement.id).put("title", announcement.title).put("content", announcement.content)
            .put("status", "published").put("created_at", announcement.createdAt.toString()).put("image_urls", JSONArray())

    private fun experienceJson(user: User): JSONObject? {
        val title = experiencePlans[user.id] ?: return null
        return JSONObject().put("title", title).put("description", "").put("tasks", JSONArray(experienceTasks.values.filter { it.userId == user.id }.map {
            JSONObject().put("id", it.id).put("kind", "general").put("status", it.status).put("title", it.title)
                .put("requirement", it.requirement).put("due_date", it.dueDate.toString())
                .put("overdue", it.status == "pending" && LocalDate.now(clock).isAfter(it.dueDate)).put("access_url", it.accessUrl)
                .put("submission", it.submission ?: JSONObject.NULL).put("review_note", "")
                .put("can_submit", it.status == "pending" || it.status == "rejected")
        }))
    }

    // ---- Membership: plans, limits, orders (no payment service: an order stays unpaid); teams: list, create, join
    // by invite code, switch, members' roles, moving personal parrots in ----

    private class MembershipPlan(val id: String, val title: String, val tier: String, val teamLevel: String?, val days: Long, val amount: String)
    private class MembershipOrder(val orderNo: String, val userId: Int, val planId: String, val teamId: Int?) {
        /** The payment's state: NOTPAY, since nothing here takes a payment; only a test sets SUCCESS, by its own code. */
        var tradeState = "NOTPAY"
        var applied = false
    }

    private val membershipPlans = listOf(
        MembershipPlan("pro_month", "个人会员月卡", "pro", null, 30, "12"),
        MembershipPlan("pro_year", "个人会员年卡", "pro", null, 365, "98"),
        MembershipPlan("team_basic_year", "团队基础版年卡", "team", "basic", 365, "298"),
        MembershipPlan("team_advanced_year", "团队高级版年卡", "team", "advanced", 365, "698"),
    )
    /** Parrots a personal account or team may keep (0: no limit), as the benefits show them. */
    private val membershipLimits = mapOf("free_personal" to 3, "free_team" to 3, "pro_personal" to 100, "team_basic" to 1000, "team_advanced" to 0)
    /** People a team may hold, its creator included, by level: a free team is its creator alone. */
    private val teamMemberCaps = mapOf(null to 1, "basic" to 5, "advanced" to 20)
    private val membershipOrders = linkedMapOf<String, MembershipOrder>()
    private val inviteCodes = hashMapOf<Int, String>()

    init {
        api("GET", "membership/limits") { _ -> JSONObject(membershipLimits) }
        api("GET", "membership/plans") { _ ->
            JSONObject().put("enabled", true).put("plans", JSONArray(membershipPlans.map {
                JSONObject().put("id", it.id).put("title", it.title).put("tier", it.tier).put("team_level", it.teamLevel)
                    .put("duration_days", it.days).put("amount", it.amount)
            }))
        }
        api("POST", "membership/orders") { call ->
            val plan = membershipPlans.firstOrNull { it.id == call.body.optNullable("plan_id") } ?: throw ApiError(404, "套餐不存在")
            val team = if (plan.tier == "team") call.user.currentTeamId?.let(teams::get) ?: throw ApiError(400, "请先创建团队") else null
            if (team != null && team.roles[call.user.id] != "owner") throw ApiError(403, "只有团队创建者可以为团队开通会员")
            val order = MembershipOrder("RD${now().toEpochMilli()}${hex(2).uppercase()}", call.user.id, plan.id, team?.id)
            membershipOrders[order.orderNo] = order
            orderJson(order)
        }
        api("POST", "membership/orders/([A-Za-z0-9]+)/refresh") { call ->
            val order = membershipOrders[call.params[0]]?.takeIf { it.userId == call.user.id } ?: throw ApiError(404, "订单不存在")
            if (order.tradeState == "SUCCESS" && !order.applied) applyOrder(order)
            orderJson(order).put("trade_state", order.tradeState)
        }
        api("GET", "teams") { call ->
            JSONObject().put("teams", JSONArray(teams.values.filter { call.user.id in it.roles }.map { team ->
                val role = team.roles[call.user.id]
                teamJson(team, call.user).put("is_current", call.user.currentTeamId == team.id)
                    .put("invite_code", if (role == "owner" || role == "admin") inviteCode(team) else null)
            }))
        }
        api("POST", "teams") { call ->
            val name = call.body.optNullable("name")?.trim().orEmpty()
            if (name.isEmpty()) throw ApiError(400, "请输入团队名称")
            if (name.length > 20) throw ApiError(400, "团队名称不能超过20个字")
            val team = teams.getValue(addTeam(call.user.id, name))
            team.description = call.body.optNullable("description")?.trim()?.ifEmpty { null }
            JSONObject().put("user", userJson(call.user)).put("team", teamJson(team, call.user))
        }
        api("POST", "teams/join") { call ->
            val code = call.body.optNullable("invite_code")?.trim()?.uppercase().orEmpty()
            if (code.isEmpty()) throw ApiError(400, "请输入邀请码")
            val team = teams.values.firstOrNull { inviteCode(it) == code } ?: throw ApiError(404, "邀请码无效，请向团队创建者确认")
            if (call.user.id in team.roles) throw ApiError(400, "你已在该团队中")
            val cap = teamMemberCaps.getValue(team.level)
            if (team.roles.size >= cap) {
                throw ApiError(403, if (team.level == null) "该团队未开通团队会员，免费团队仅限创建者一人" else "团队成员已满（共${cap}人）")
            }
            team.roles[call.user.id] = "member"
            call.user.currentTeamId = team.id
            JSONObject().put("user", userJson(call.user)).put("team", teamJson(team, call.user))
        }
        api("POST", "teams/([0-9]+)/switch") { call ->
            call.user.currentTeamId = memberTeam(call).id
            call.user.userMode = "team"
            JSONObject().put("user", userJson(call.user))
        }
        api("PUT", "teams/([0-9]+)/members/([0-9]+)") { call ->
            val team = memberTeam(call)
            if (team.roles[call.user.id] != "owner" && team.roles[call.user.id] != "admin") throw ApiError(403, "只有创建者和管理员可以管理成员")
            val memberId = call.params[1].toInt()
            val role = team.roles[memberId] ?: throw ApiError(404, "成员不存在")
            if (call.body.has("role")) {
                val next = call.body.optNullable("role")
                if (next != "admin" && next != "member") throw ApiError(400, "不支持的角色")
                if (role == "owner") throw ApiError(400, "不能修改创建者的角色")
                team.roles[memberId] = next
            } else if (!call.body.isNull("group_id")) {
                throw ApiError(404, "分组不存在")
            }
            JSONObject().put("members", JSONArray(team.roles.map { (userId, memberRole) ->
                JSONObject().put("id", userId).put("user_id", userId).put("nickname", users[userId]?.nickname).put("role", memberRole)
            }))
        }
        api("POST", "teams/([0-9]+)/migration/preview") { call -> migrationPreview(call, memberTeam(call)) }
        api("POST", "teams/([0-9]+)/migration") { call ->
            val team = memberTeam(call)
            if (call.body.optJSONArray("parrot_ids") == null) throw ApiError(400, "请选择要迁入的鹦鹉")
            val preview = migrationPreview(call, team)
            if (!preview.getBoolean("can_migrate")) throw ApiError(400, preview.getString("summary"))
            val moving = movingParrots(call)
            moving.forEach { it.teamId = team.id }
            JSONObject().put("team_id", team.id).put("migrated", moving.size)
        }
    }

    private fun orderJson(order: MembershipOrder): JSONObject {
        val plan = membershipPlans.first { it.id == order.planId }
        return JSONObject()
            .put("order", JSONObject().put("order_no", order.orderNo).put("plan_id", plan.id).put("plan_title", plan.title)
                .put("amount", plan.amount).put("status", if (order.applied) "paid" else "pending"))
            .put("payment", JSONObject().put("h5_url", "${root()}/pay/${order.orderNo}"))
    }

    /** A paid order raises the buyer to the personal membership, or the team to its level, for the plan's days more. */
    private fun applyOrder(order: MembershipOrder) {
        val plan = membershipPlans.first { it.id == order.planId }
        fun extended(until: Instant?) = maxOf(until ?: now(), now()).plus(Duration.ofDays(plan.days))
        order.applied = true
        val team = order.teamId?.let(teams::get)
        if (team != null) {
            team.level = plan.teamLevel
            team.levelExpireAt = extended(team.levelExpireAt)
        } else users[order.userId]?.let { user ->
            user.tier = plan.tier
            user.tierExpireAt = extended(user.tierExpireAt)
        }
    }

    private fun inviteCode(team: Team): String = inviteCodes.getOrPut(team.id) { hex(3).uppercase() }

    private fun memberTeam(call: Call): Team =
        teams[call.params[0].toInt()]?.takeIf { call.user.id in it.roles } ?: throw ApiError(404, "团队不存在")

    /** The caller's personal parrots (kept by no team) among parrot_ids, or all of them without it. */
    private fun movingParrots(call: Call): List<Parrot> {
        val ids = call.body.optJSONArray("parrot_ids")?.let { array -> List(array.length()) { array.optInt(it) }.toSet() }
        return parrots.values.filter { it.ownerId == call.user.id && it.teamId == null && (ids == null || it.id in ids) }
    }

    /** What moving the parrots would do; refused when the team's parrots would pass its level's limit. */
    private fun migrationPreview(call: Call, team: Team): JSONObject {
        val moving = movingParrots(call)
        val limit = membershipLimits.getValue(team.level?.let { "team_$it" } ?: "free_team").takeIf { it > 0 }
        val kept = parrots.values.count { it.teamId == team.id }
        val fits = limit == null || kept + moving.size <= limit
        val recordCount = records.values.count { record -> moving.any { it.id == record.parrotId } }
        return JSONObject().put("team_id", team.id).put("can_migrate", moving.isNotEmpty() && fits)
            .put("parrots", JSONArray(moving.map {
                JSONObject().put("id", it.id).put("name", it.name).put("archived", false).put("is_deleted", false).put("is_active", true)
            }))
            .put("summary", when {
                moving.isEmpty() -> "没有可迁入的个人鹦鹉"
                !fits -> "团队「${team.name}」最多${limit}只鹦鹉，已有${kept}只，无法再迁入${moving.size}只"
                else -> "将把${moving.size}只鹦鹉及其${recordCount}条记录迁入团队「${team.name}」"
            })
    }

    // ---- Smart home: each account's Home Assistant (its address and long-lived token) and the entities Home shows;
    // their states and history come from that Home Assistant's REST API, which only one on this machine can answer
    // here (HomeAssistantStandIn) ----

    private class SmartHome {
        var baseUrl = ""
        var token: String? = null
        var devices = listOf<JSONObject>()
    }
    private val smartHomes = hashMapOf<Int, SmartHome>()
    private val entityIdPattern = Regex("[a-z0-9_]+\\.[a-z0-9_]+")

    init {
        api("GET", "smart-home/config") { call -> smartHomeConfigJson(smartHomes[call.user.id] ?: SmartHome()) }
        api("PUT", "smart-home/config") { call ->
            val home = smartHomes.getOrPut(call.user.id, ::SmartHome)
            val baseUrl = call.body.optNullable("base_url")?.trim()?.trimEnd('/').orEmpty()
            if (baseUrl.isEmpty()) throw ApiError(400, "请输入服务器地址")
            if (!Regex("https?://[^/\\s]+(/\\S*)?").matches(baseUrl)) throw ApiError(400, "服务器地址应以 http:// 或 https:// 开头")
            val token = call.body.optNullable("access_token")?.trim()?.ifEmpty { null } ?: home.token ?: throw ApiError(400, "请粘贴长期访问令牌")
            homeAssistant(baseUrl, token, "api/")
            home.baseUrl = baseUrl
            home.token = token
            smartHomeConfigJson(home)
        }
        api("GET", "smart-home/devices") { call -> JSONObject().put("devices", JSONArray(smartHomes[call.user.id]?.devices.orEmpty())) }
        api("PUT", "smart-home/devices") { call ->
            val sent = call.body.optJSONArray("devices") ?: throw ApiError(400, "缺少设备列表")
            val devices = List(sent.length()) { sent.optJSONObject(it) ?: JSONObject() }.map { device ->
                val entityId = device.optNullable("entity_id")?.trim().orEmpty()
                if (!entityIdPattern.matches(entityId)) throw ApiError(400, "实体ID格式不正确，如 sensor.home_temperature")
                JSONObject().put("entity_id", entityId).put("name", device.optNullable("name")?.trim()?.ifEmpty { null } ?: entityId)
                    .put("device_type", device.optNullable("device_type") ?: entityId.substringBefore('.')).put("icon", device.optNullable("icon"))
            }.distinctBy { it.getString("entity_id") }
            smartHomes.getOrPut(call.user.id, ::SmartHome).devices = devices
            JSONObject().put("devices", JSONArray(devices))
        }
        api("GET", "smart-home/states") { call ->
            val home = smartHomes[call.user.id] ?: SmartHome()
            JSONArray(home.devices.map { device ->
                val state = JSONObject().put("entity_id", device.getString("entity_id")).put("name", device.getString("name")).put("icon", device.opt("icon"))
                try {
                    val reported = linkedHomeAssistant(home, "api/states/" + device.getString("entity_id")) as JSONObject
                    val attributes = reported.optJSONObject("attributes") ?: JSONObject()
                    state.put("state", reported.optNullable("state")).put("attributes", JSONObject()
                        .put("friendly_name", attributes.opt("friendly_name")).put("unit_of_measurement", attributes.opt("unit_of_measurement"))
                        .put("current_temperature", attributes.opt("current_temperature")))
                } catch (error: ApiError) {
                    state.put("state", "不可用").put("error", true)
                }
            })
        }
        api("GET", "smart-home/states/([a-z0-9_]+\\.[a-z0-9_]+)/history") { call ->
            val home = smartHomes[call.user.id]?.takeIf { home -> home.devices.any { it.getString("entity_id") == call.params[0] } }
                ?: throw ApiError(404, "尚未添加该设备")
            val hours = (call.query["hours"]?.toLongOrNull() ?: 24).coerceIn(1, 168)
            val count = (call.query["points"]?.toLongOrNull() ?: 30).coerceIn(2, 200)
            val end = now()
            val start = end.minus(Duration.ofHours(hours))
            val changes = (linkedHomeAssistant(home, "api/history/period/$start?filter_entity_id=${call.params[0]}&end_time=$end") as JSONArray)
                .optJSONArray(0) ?: JSONArray()
            // Each sample takes the last change at or before its time; on and off count as 1 and 0, other text not at all.
            val series = List(changes.length()) { changes.getJSONObject(it) }.mapNotNull { change ->
                val state = change.optString("state")
                val value = state.toDoubleOrNull() ?: mapOf("on" to 1.0, "off" to 0.0)[state] ?: return@mapNotNull null
                Instant.parse(change.getString("last_changed")) to value
            }
            val points = (0 until count).mapNotNull { index ->
                val at = start.plus(Duration.ofHours(hours).multipliedBy(index).dividedBy(count - 1))
                series.lastOrNull { !it.first.isAfter(at) }?.let { JSONObject().put("t", at.toString()).put("v", it.second) }
            }
            JSONObject().put("points", JSONArray(points))
                .put("min", points.minOfOrNull { it.getDouble("v") }).put("max", points.maxOfOrNull { it.getDouble("v") })
        }
    }

    /** The token itself is never sent back. */
    private fun smartHomeConfigJson(home: SmartHome): JSONObject =
        JSONObject().put("base_url", home.baseUrl).put("has_token", home.token != null).put("is_configured", home.token != null && home.baseUrl.isNotEmpty())

    private fun linkedHomeAssistant(home: SmartHome, path: String): Any =
        homeAssistant(home.baseUrl, home.token ?: throw ApiError(400, "尚未配置 Home Assistant"), path)

    /** GETs [path] of the Home Assistant at [baseUrl] with its token; one elsewhere than this machine is out of reach here. */
    private fun homeAssistant(baseUrl: String, token: String, path: String): Any {
        val url = URL("$baseUrl/$path")
        if (url.host != "127.0.0.1" && url.host != "localhost") throw ApiError(502, "无法连接 Home Assistant：${url.host}")
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 3_000
        connection.readTimeout = 5_000
        connection.setRequestProperty("Authorization", "Bearer $token")
        try {
            when (val status = connection.responseCode) {
                401, 403 -> throw ApiError(400, "Home Assistant 拒绝了该访问令牌")
                404 -> throw ApiError(404, "Home Assistant 中没有该实体")
                !in 200..299 -> throw ApiError(502, "Home Assistant 出错（$status）")
            }
            val text = connection.inputStream.readBytes().toString(Charsets.UTF_8)
            return if (text.trimStart().startsWith("[")) JSONArray(text) else JSONObject(text)
        } catch (error: IOException) {
            throw ApiError(502, "无法连接 Home Assistant")
        } finally {
            connection.disconnect()
        }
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
        val UPLOAD_FOLDERS = setOf("parrots", "parrots/avatars", "records", "feedback")
        val IMAGE_TYPES = mapOf("image/jpeg" to "jpg", "image/png" to "png", "image/webp" to "webp")
        const val MAX_UPLOAD_BYTES = 5 * 1024 * 1024
        /**
         * The species catalogue. A plumage_json carries colours (with each one's allele count per locus) and loci
         * (recessive, dominant or sex-linked), which PairingEngine reads and the pairing cross works from.
         */
        val SPECIES = listOf(
            Species(
                1, "虎皮鹦鹉", "easy", 35.0,
                """{"model_version":"1","scope":"common","notice":"结果仅供参考","colors":[{"name":"绿色"},""" +
                    """{"name":"蓝色","genes":{"blue":2}},{"name":"黄化","genes":{"ino":2}},{"name":"白化","genes":{"blue":2,"ino":2}}],""" +
                    """"loci":{"blue":{"label":"蓝化","type":"recessive"},""" +
                    """"ino":{"label":"伊诺","type":"sex-linked"},"pied":{"label":"派特","type":"recessive"}}}""",
            ),
            Species(
                2, "玄凤鹦鹉", "easy", 90.0,
                """{"model_version":"1","scope":"玄凤鹦鹉已确认的黄化、珍珠、派特、白脸类型","notice":"各位点按独立遗传计算，未计伴性基因间的连锁",""" +
                    """"colors":[{"name":"原始灰"},{"name":"黄化","genes":{"lutino":2}},{"name":"珍珠","genes":{"pearl":2}},""" +
                    """{"name":"派特","genes":{"pied":2}},{"name":"白脸","genes":{"whiteface":2}},{"name":"白化","genes":{"lutino":2,"whiteface":2}}],""" +
                    """"loci":{"lutino":{"label":"黄化","type":"sex-linked"},"pearl":{"label":"珍珠","type":"sex-linked"},""" +
                    """"pied":{"label":"派特","type":"recessive"},"whiteface":{"label":"白脸","type":"recessive"}}}""",
            ),
            Species(
                3, "牡丹鹦鹉", "medium", 50.0,
                """{"model_version":"1","scope":"牡丹鹦鹉已确认的蓝化、黄化、深色因子、显性派特类型","notice":"深色因子按不完全显性计算，单、双因子颜色不同",""" +
                    """"colors":[{"name":"绿色"},{"name":"深绿","genes":{"dark":1}},{"name":"橄榄绿","genes":{"dark":2}},""" +
                    """{"name":"蓝色","genes":{"blue":2}},{"name":"黄化","genes":{"ino":2}},{"name":"白化","genes":{"blue":2,"ino":2}},""" +
                    """{"name":"派特","genes":{"pied":1}}],"loci":{"blue":{"label":"蓝化","type":"recessive"},""" +
                    """"ino":{"label":"黄化","type":"sex-linked"},"dark":{"label":"深色因子","type":"dominant","incomplete":true},""" +
                    """"pied":{"label":"显性派特","type":"dominant"}}}""",
            ),
            Species(
                4, "和尚鹦鹉", "medium", 100.0,
                """{"model_version":"1","scope":"和尚鹦鹉已确认的蓝化、黄化、肉桂类型","notice":"各位点按独立遗传计算，未计伴性基因间的连锁",""" +
                    """"colors":[{"name":"绿色"},{"name":"蓝色","genes":{"blue":2}},{"name":"黄化","genes":{"ino":2}},""" +
                    """{"name":"白化","genes":{"blue":2,"ino":2}},{"name":"肉桂","genes":{"cinnamon":2}},""" +
                    """{"name":"蓝肉桂","genes":{"blue":2,"cinnamon":2}}],"loci":{"blue":{"label":"蓝化","type":"recessive"},""" +
                    """"ino":{"label":"黄化","type":"sex-linked"},"cinnamon":{"label":"肉桂","type":"sex-linked"}}}""",
            ),
            Species(5, "非洲灰鹦鹉", "hard", 450.0, null),
        )
        const val SEX_LINKED = "sex-linked"
        /** The guide's sections for every account, with the species' own sections after them. */
        val CARE_GUIDE = listOf(
            "日常喂养" to listOf("🥗" to "以滋养丸或优质混合谷物为主食，搭配新鲜蔬菜和少量水果",
                "💧" to "每天更换饮用水，食盆和水盆每日清洗", "⚠️" to "不要喂巧克力、牛油果、咖啡因和高盐高油的食物"),
            "环境与清洁" to listOf("🏠" to "鸟笼放在通风明亮处，避开阳光直射和穿堂风",
                "🧽" to "每周彻底清洁鸟笼、栖木和玩具", "🌙" to "每天保证 10 到 12 小时安静的睡眠"),
            "健康观察" to listOf("👀" to "每天留意精神、羽毛、粪便和呼吸的变化", "🩺" to "精神萎靡、蓬羽嗜睡或停食时请尽快就医"),
        )
        val CARE_LEVELS = mapOf("easy" to "容易", "medium" to "中等", "hard" to "较难")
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

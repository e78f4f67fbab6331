// Stands in for the RenriDor cloud API (AppEnvironment.API_BASE_URL, ".../api"), for the update-manifest host
// (https://app-updates.example/downloads/android-latest.json) and for Open-Meteo's current-weather query
// (https://api.open-meteo.com/v1/forecast), none of which can be reached here. A small HTTP server on 127.0.0.1 keeps
// users, sessions, phone codes, parrots, records, teams, terminals, push devices and the home's data (transactions,
// the weather of places, wiki articles, shop products, inbox messages) in memory and answers with the JSON the
// app's mappers in RenriDorApiClient.kt read. No SMS gateway or WeChat server exists
// here: a phone code comes back as debug_code, and the WeChat codes accepted are those issueWeChatCode() hands out.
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
import java.time.Period
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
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
        val id: Int, val ownerId: Int, val teamId: Int?, val name: String, val speciesName: String?,
        val gender: String?, val birthDate: LocalDate?, val weight: Double?, val ringNumber: String?, val createdAt: Instant,
    ) { var healthStatus = "healthy" }
    private class Record(val id: Int, val type: String, val parrotId: Int, val recordDate: LocalDate, val fields: JSONObject, val createdAt: Instant)
    private class Team(val id: Int, val name: String, val createdAt: Instant) { val roles = linkedMapOf<Int, String>() }
    private class Terminal(val id: Int, val userId: Int, var name: String, val type: String, val deviceId: String)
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
    private val pushDevices = hashMapOf<String, PushDevice>()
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
        api("GET", "teams/current") { call ->
            val team = call.user.currentTeamId?.let(teams::get)
            JSONObject().put("team", team?.let { teamJson(it, call.user) } ?: JSONObject.NULL)
        }
        api("GET", "records/(feeding|health)") { call -> recordsPage(call, call.params[0]) }
        api("GET", "terminals") { call ->
            JSONArray(terminals.values.filter { it.userId == call.user.id }.map(::terminalJson))
        }
        api("DELETE", "terminals/([0-9]+)") { call ->
            val terminal = terminals[call.params[0].toInt()]?.takeIf { it.userId == call.user.id }
                ?: throw ApiError(404, "设备不存在")
            terminals.remove(terminal.id)
            JSONObject().put("deleted", true).put("id", terminal.id).put("resetStatus", "pending")
        }
        route("GET", "downloads/android-latest\\.json", signedIn = false) { manifest }
    }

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
        val bytes = payload.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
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

    private fun paging(call: Call): Pair<Int, Int> {
        val page = call.query["page"]?.let { it.toIntOrNull() ?: throw ApiError(400, "分页参数不正确") } ?: 1
        val perPage = call.query["per_page"]?.let { it.toIntOrNull() ?: throw ApiError(400, "分页参数不正确") } ?: 20
        if (page < 1 || perPage < 1) throw ApiError(400, "分页参数不正确")
        return page to perPage.coerceAtMost(100)
    }

    private fun recordsPage(call: Call, type: String): JSONObject {
        val (page, perPage) = paging(call)
        val start = call.query["start_date"]?.let(::date)
        val end = call.query["end_date"]?.let(::date)
        val visible = visibleParrots(call).map { it.id }.toSet()
        val parrotId = call.query["parrot_id"]?.let { it.toIntOrNull()?.takeIf(visible::contains) ?: throw ApiError(404, "鹦鹉不存在") }
        val matching = records.values
            .filter { it.type == type && it.parrotId in visible && (parrotId == null || it.parrotId == parrotId) }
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
            .put("owner_name", users[parrot.ownerId]?.nickname)
    }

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
            .put("parrot", JSONObject().put("id", parrot.id).put("name", parrot.name))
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

    // ---- Home: recent records, today's checklist, the month's money, weight trends, weather (with Open-Meteo's
    // current-weather query), wiki, shop products and the experience inbox: their state, seeding, routes and helpers ----

    private class Transaction(val userId: Int, val teamId: Int?, val type: String, val category: String, val amount: Double, val date: LocalDate)
    private class WeatherStation(val latitude: Double, val longitude: Double, val city: String, val temperature: Double, val code: Int)
    private class WikiArticle(val filename: String, val title: String, val summary: String, val date: LocalDate) { var readCount = 0 }
    private class ShopProduct(val id: Int, val title: String, val price: String, val promotionLink: String?)
    private class InboxMessage(val id: Int, val userId: Int, val title: String, val content: String, val createdAt: Instant) { var read = false }

    private val transactions = linkedMapOf<Int, Transaction>()
    private val weatherStations = mutableListOf<WeatherStation>()
    private val wikiArticles = mutableListOf<WikiArticle>()
    private val shopProducts = mutableListOf<ShopProduct>()
    private val inbox = linkedMapOf<Int, InboxMessage>()

    /** Adds an "expense" or "income" of [userId] on [date] (default today); returns its id. */
    @Synchronized
    fun addTransaction(userId: Int, type: String, amount: Double, category: String, date: String = today().toString()): Int {
        require(userId in users && (type == "expense" || type == "income")) { "no user $userId or type $type" }
        val id = nextId++
        transactions[id] = Transaction(userId, null, type, category, amount, LocalDate.parse(date))
        return id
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
        api("GET", "expenses/summary") { call ->
            val today = today()
            val start = call.query["start_date"]?.let(::date) ?: today.withDayOfMonth(1)
            val end = call.query["end_date"]?.let(::date) ?: today.withDayOfMonth(today.lengthOfMonth())
            val inRange = transactions.values.filter { visibleTo(call, it.userId, it.teamId) && !it.date.isBefore(start) && !it.date.isAfter(end) }
            val expense = inRange.filter { it.type == "expense" }.sumOf { it.amount }
            val income = inRange.filter { it.type == "income" }.sumOf { it.amount }
            JSONObject().put("total_expense", expense).put("total_income", income).put("net_income", income - expense)
        }
        api("GET", "statistics/weight-trends") { call ->
            val since = call.query["days"]?.toLongOrNull()?.let { today().minusDays(it) }
            JSONObject().put("series", JSONArray(visibleParrots(call).mapNotNull { parrot ->
                val weighed = records.values.filter { it.parrotId == parrot.id && it.type == "health" && !it.fields.isNull("weight") }
                    .filter { since == null || !it.recordDate.isBefore(since) }.sortedBy { it.recordDate }
                if (weighed.isEmpty()) return@mapNotNull null
                JSONObject().put("parrot_id", parrot.id).put("parrot_name", parrot.name).put("species_name", parrot.speciesName)
                    .put("points", JSONArray(weighed.map { JSONObject().put("date", it.recordDate.toString()).put("weight", it.fields.getDouble("weight")) }))
            }))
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

    /** The server's today, in this machine's zone. */
    fun today(): LocalDate = LocalDate.now(clock.withZone(ZoneId.systemDefault()))

    /** Like visibleParrots: the team's in team mode, else the user's own. */
    private fun visibleTo(call: Call, userId: Int, teamId: Int?): Boolean {
        val team = call.user.currentTeamId?.takeIf { call.header("X-User-Mode") == "team" }
        return if (team != null) teamId == team else userId == call.user.id && teamId == null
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
        val TERMINAL_PREFIXES = mapOf("smart_stand" to "PKStand-", "reminder_terminal" to "PKCompanion-", "smart_scale" to "PKScale-")
    }
}

/** Runs the stand-in alone: `main [port]` (default 8080) until the process ends. */
fun main(args: Array<String>) {
    val standIn = CloudStandIn().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Cloud stand-in: ${standIn.rootUrl}  (API under /api, update manifest under /downloads)")
}

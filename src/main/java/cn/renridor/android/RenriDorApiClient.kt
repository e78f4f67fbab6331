/*
 * Wraps the app's JSON HTTP backend. Each public suspend method builds a path, a query and a
 * JSONObject body, sends them through the private request function, and turns the JSONObject it
 * gets back into an app payload type with one of the top-level converters below. request is the
 * one place that attaches the session token and compatibility headers, sets timeouts, runs the
 * blocking OkHttp call on Dispatchers.IO and turns failures into exceptions. The shared state is
 * the credential in sessionStorage, written at sign-in, cleared on 401 and renewed from a response
 * header, plus DeviceListCache, which device calls invalidate and preloadDeviceList fills.
 */
package cn.renridor.android

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cloud API. Holds no token of its own: every call reads the credential from sessionStorage
 * and sends it as `Authorization: Native <token>`; a 401 clears that credential if it is still
 * the stored one. A top-level JSON array comes back as {"_array": [...]}, an empty body as {}.
 * Server messages (`error`, then `message`) are thrown as DeviceHttpException; network
 * exceptions and cancellation pass through unwrapped. A POST or PUT without a body sends {}.
 */
class RenriDorApiClient(private val sessionStorage: NativeSessionStorage) {
    /**
     * Built once per instance. request derives a per-call client from it with newBuilder, which in
     * OkHttp shares this client's connection pool and dispatcher, so a different timeout on each
     * call does not create a new pool.
     */
    private val http = OkHttpClient()

    /** Read on every call, so the stand-in setting (AppEnvironment.url) applies at once. */
    private val baseUrl: String
        get() = AppEnvironment.url(AppEnvironment.API_BASE_URL)

    /**
     * Every API call goes through here. The steps are: build the URL from the current base, attach
     * headers and token, run the blocking call on Dispatchers.IO, read the body once as text,
     * clear the credential on 401, throw on any non-2xx status, renew the credential from
     * X-Token-Expires-At, and parse last. The default token is read from storage at each call,
     * before the switch to the IO dispatcher. Passing token = null sends no Authorization header.
     */
    private suspend fun request(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        headers: CompatibilityHeaders? = null,
        token: String? = sessionStorage.loadCredential()?.token,
        timeout: Int = AppEnvironment.REQUEST_TIMEOUT_MS,
    ): JSONObject = withContext(Dispatchers.IO) {
        // An explicit body is sent as JSON. With no body, GET, HEAD and DELETE go without one,
        // while any other method gets an empty JSON object, because OkHttp's
        // Request.Builder.method rejects a null body for POST and PUT. Example:
        // request("teams/3/switch", "POST") sends {}, and deleteParrot sends no body.
        val builder = Request.Builder().url("$baseUrl/$path")
            .method(method, (body ?: JSONObject().takeUnless { method in listOf("GET", "HEAD", "DELETE") })
                ?.toString()?.toRequestBody("application/json; charset=utf-8".toMediaType()))
        // header() replaces instead of appending, so each compatibility header name ends up with a
        // single value.
        headers?.asMap()?.forEach { (name, value) -> builder.header(name, value) }
        // Set after the compatibility headers, so this Authorization value replaces any that those
        // headers carried.
        token?.let { builder.header("Authorization", "Native $it") }
        // Each call gets its own client so the timeout can differ per call. Connect and read both
        // use the same value in milliseconds.
        val client = http.newBuilder()
            .connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            .build()
        // execute() blocks the IO thread until a response arrives or an IOException is thrown. use
        // closes the response after the body is read, whether the block returns or throws.
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Parsing is deferred in a lambda. The error path can try it under runCatching, and
            // the success path parses only after the 401 and renewal steps. The array check looks
            // at the first non-space character, so " [1,2]" is wrapped as an array, while text
            // such as an HTML page fails JSONObject parsing.
            val json = { if (text.isBlank()) JSONObject() else if (text.trimStart().startsWith("[")) JSONObject().put("_array", JSONArray(text)) else JSONObject(text) }
            // Runs before the success check and uses the token that was actually sent, so
            // clearIfToken gets that exact value even if storage has changed since. Requests sent
            // without a token never touch storage here.
            if (response.code == 401 && token != null) sessionStorage.clearIfToken(token)
            // Any status outside 200–299 ends the call with an exception. Nothing below this block
            // runs for such a response, so the expiry header of a failed response is ignored.
            if (!response.isSuccessful) {
                // A body that cannot be parsed, such as an HTML error page, yields null here
                // instead of throwing, so the status-based text below is used.
                val error = runCatching(json).getOrNull()
                // optNullableString treats blank values as absent, so {"error":"","message":"x"}
                // reports x. A 502 whose body cannot be parsed reports the fixed text with 502 in
                // it.
                val message = error?.optNullableString("error") ?: error?.optNullableString("message") ?: "请求失败（${response.code}）"
                // Stand pages and their history report a denied record on their own.
                if (response.code == 403 && method == "GET" &&
                    path.matches(Regex("terminals/[0-9]+/stand(/feeding|/auto-weight)?(/history([?].*)?)?"))
                ) throw RecordAccessDenied(message)
                // Reached for every other failure. For GET 403s only, the whole-path regex above
                // matches terminals/12/stand, terminals/12/stand/feeding,
                // terminals/12/stand/auto-weight/history and terminals/12/stand/history?page=2. It
                // does not match terminals/12/stand/other. A 403 from a POST to a stand path also
                // ends up here.
                throw DeviceHttpException(response.code, message)
            }
            // Renewal happens only after a 2xx and only when a token was sent. That token is
            // passed along so storage can compare it with the credential it holds.
            if (token != null) response.header("X-Token-Expires-At")?.let { sessionStorage.renewCredential(token, it) }
            // Parsing the success body can still throw org.json's JSONException, which is
            // unchecked. This happens, for example, when a 200 carries text that is not blank, not
            // an array and not an object.
            json()
        }
    }

    /** Signs in from an AUTH response: saves the credential unless the session changed meanwhile. */
    private suspend fun login(path: String, body: JSONObject): AppUser {
        // Captured before the network round trip and handed to saveCredential, so the new
        // credential is tied to the session state that existed when sign-in began.
        val revision = sessionStorage.credentialRevision()
        // token = null keeps any credential that is still stored out of the sign-in call.
        val response = request(path, "POST", body, token = null)
        // Throws IOException when the reply has no user object, before anything is written to
        // storage.
        val user = response.requireUser()
        // The user id comes from the parsed user object. The token and expiry come from the top
        // level of the same reply.
        val credential = NativeSession(response.optString("token"), user.id, response.optString("expires_at"))
        // A false result from saveCredential ends sign-in with an IOException carrying a retry
        // message. The user is persisted only after a successful save, and only when the storage
        // is an AndroidSessionStore.
        if (!sessionStorage.saveCredential(credential, revision)) throw IOException("登录状态已变化，请重试")
        (sessionStorage as? AndroidSessionStore)?.persist(user)
        return user
    }

    /**
     * Sent without a token, so a code can be requested while signed out. purpose selects what the
     * code is for; setLoginPassword and bindPhone below rely on codes sent for "reset_password"
     * and "bind_phone". Missing numeric fields and debug_code come back as null.
     */
    suspend fun sendPhoneCode(phone: String, purpose: String = "login"): PhoneCodePayload =
        request("auth/phone-codes", "POST", JSONObject().put("phone", phone).put("purpose", purpose), token = null).let {
            PhoneCodePayload(it.optNullableInt("expires_in"), it.optNullableInt("resend_after"), it.optNullableString("debug_code"))
        }

    /**
     * Phone, password and WeChat sign-in differ only in path and body. All three go through login,
     * so each gets the same revision check and persistence.
     */
    suspend fun phoneLogin(phone: String, code: String): AppUser =
        login("auth/phone-login", JSONObject().put("phone", phone).put("code", code))

    suspend fun passwordLogin(username: String, password: String): AppUser =
        login("auth/password-login", JSONObject().put("username", username).put("password", password))

    /**
     * The WeChat authorization code is sent as-is in the body.
     */
    suspend fun weChatAppLogin(code: String): AppUser =
        login("auth/wechat/app-login", JSONObject().put("code", code))

    /** Sends the given token, since the storage is already cleared at logout. */
    suspend fun revokeSession(token: String) {
        // The explicit token overrides the default read from storage, so revocation still
        // authenticates after local state is gone. The response body is discarded.
        request("auth/sessions/revoke", "POST", token = token)
    }

    /**
     * Reads users/me and unwraps its user object. A reply without one becomes an IOException.
     */
    suspend fun fetchProfile(headers: CompatibilityHeaders): AppUser =
        request("users/me", headers = headers).requireUser()

    /**
     * org.json's put with a null value leaves the key out. So a null nickname or avatarUrl is not
     * sent at all, while user_mode is always sent.
     */
    suspend fun updateProfile(
        nickname: String?,
        avatarUrl: String?,
        mode: String,
        compatibility: CompatibilityHeaders,
    ): AppUser = request(
        "users/me", "PUT",
        JSONObject().put("nickname", nickname).put("avatar_url", avatarUrl).put("user_mode", mode),
        compatibility,
    ).requireUser()

    /**
     * The token parameter here is the push token placed in the body. Authentication still uses the
     * stored credential through request's default.
     */
    suspend fun registerPushDevice(
        token: String,
        platform: String,
        packageName: String,
        environment: String,
        compatibilityHeaders: CompatibilityHeaders,
    ) {
        // The reply is not read; only success or an exception matters.
        request(
            "push/devices", "POST",
            JSONObject().put("token", token).put("platform", platform)
                .put("package_name", packageName).put("environment", environment),
            compatibilityHeaders,
        )
    }

    /**
     * page and perPage are integers, so they go into the query without encoding. The converter
     * accepts a parrots array, an items array or a single parrot object.
     */
    suspend fun fetchParrots(page: Int = 1, perPage: Int = 100, headers: CompatibilityHeaders): List<ParrotSummary> =
        request("parrots?page=$page&per_page=$perPage", headers = headers).toParrotList()

    /**
     * Returns null when the reply has no team object.
     */
    suspend fun fetchCurrentTeam(headers: CompatibilityHeaders): CurrentTeamPayload? =
        request("teams/current", headers = headers).optJSONObject("team")?.toCurrentTeamPayload()

    /**
     * Counts feeding records within the optional date range. A date is added only when it is
     * non-blank.
     */
    suspend fun fetchFeedingRecordCount(headers: CompatibilityHeaders, startDate: String? = null, endDate: String? = null): Int =
        recordCount("feeding", headers, startDate, endDate)

    /**
     * Health counts have no date range.
     */
    suspend fun fetchHealthRecordCount(headers: CompatibilityHeaders): Int = recordCount("health", headers, null, null)

    /**
     * Asks for one record per page and keeps only the total the page reports, so counting takes
     * one short request. A page without a total counts as 0.
     */
    private suspend fun recordCount(type: String, headers: CompatibilityHeaders, startDate: String?, endDate: String?): Int {
        // recordQuery returns ordered pairs, which are URL-encoded and joined. Example: no parrot,
        // no dates, page 1 and perPage 1 give page=1&per_page=1.
        val query = recordQuery(null, startDate, endDate, 1, 1).joinToString("&") { "${it.first}=${it.second.urlEncode()}" }
        // type picks both the path and the converter's record type.
        return request("records/$type?$query", headers = headers).toTypedRecordsPage(type).total ?: 0
    }

    /**
     * The stored credential of userId. A missing credential also clears a stored user left without
     * one; a missing, expired or other user's credential fails with 401.
     */
    suspend fun deviceCredential(userId: Int): NativeSession {
        // Read before the credential is loaded and handed to clearMissingCredential together with
        // userId, the same read-before pattern that login uses.
        val revision = sessionStorage.credentialRevision()
        val credential = sessionStorage.loadCredential()
        // The clear runs before the throw below, so a missing credential both clears the stored
        // user and fails the call.
        if (credential == null) sessionStorage.clearMissingCredential(userId, revision)
        // Three separate failures share one 401: no credential, a credential for another user id,
        // or one that isExpired reports as expired. Example: a stored userId of 5 fails a request
        // for 7 even when it has not expired.
        if (credential == null || credential.userId != userId || credential.isExpired()) {
            throw DeviceHttpException(401, "登录已过期，请重新登录")
        }
        return credential
    }

    /**
     * Runs the same checks as deviceCredential and returns only the token string for the stream.
     */
    suspend fun deviceStreamToken(userId: Int): String = deviceCredential(userId).token

    /**
     * A device call for userId; connectTimeout applies to connect and read. A call that changes
     * which devices the account holds clears DeviceListCache once it ends, answered or not.
     */
    suspend fun deviceRequest(
        path: String,
        userId: Int,
        method: String = "GET",
        body: JSONObject? = null,
        connectTimeout: Int = AppEnvironment.REQUEST_TIMEOUT_MS,
    ): JSONObject {
        // The credential check runs before any network use. A stale session fails at once with
        // 401, and because the try has not started yet, that failure does not invalidate the
        // cache.
        val token = deviceCredential(userId).token
        return try {
            // Pins the token to the credential just checked for userId instead of request's
            // default, which reads storage again.
            request(path, method, body, token = token, timeout = connectTimeout)
        } finally {
            // finally also runs on exceptions and coroutine cancellation, so an identity-changing
            // call with an unknown outcome still drops the cached list. changesIdentity decides
            // from path and method which calls count.
            if (DeviceListCache.changesIdentity(path, method)) DeviceListCache.invalidate()
        }
    }

    /**
     * Fetches the user's terminals into DeviceListCache under deviceListScope(user); without a
     * scope nothing is fetched. The revision is read before the request, so a list fetched across
     * an invalidation is not saved.
     */
    suspend fun preloadDeviceList(user: AppUser) {
        // A null scope means there is no valid credential for this user, and the fetch is skipped
        // entirely.
        val scope = deviceListScope(user) ?: return
        // Captured before deviceRequest. If an invalidation bumps the revision during the fetch,
        // save receives the older value.
        val revision = DeviceListCache.revision
        // The terminals reply is a top-level array, which request wraps under _array, and objects
        // reads it from there. Any failure propagates and nothing is saved.
        DeviceListCache.save(scope, objects(deviceRequest("terminals", user.id), "_array"), revision)
    }

    /** The WebSocket of a device path: the API base with ws(s) and `/stream` appended. */
    fun deviceStreamUrl(path: String): String = baseUrl.replaceFirst(Regex("^http"), "ws") + "/$path/stream"

    /** Null unless a valid credential of user is stored; otherwise the key of that account's device data. */
    fun deviceListScope(user: AppUser): String? = sessionStorage.loadCredential()
        ?.takeIf { it.userId == user.id && !it.isExpired() }
        ?.let { "${it.fingerprint}|${user.id}|${user.userMode}|${user.currentTeamId}" }

    // ---- Home ----

    /** The cloud's weather for a place; when that call fails and the coordinates are known, Open-Meteo's. */
    suspend fun fetchCurrentWeather(headers: CompatibilityHeaders, latitude: Double?, longitude: Double?, city: String?): CurrentWeatherPayload {
        // Each parameter is added only when present, and only the city needs encoding. With all
        // three null the path ends in a bare '?'.
        val query = listOfNotNull(latitude?.let { "latitude=$it" }, longitude?.let { "longitude=$it" }, city?.let { "city=${it.urlEncode()}" })
        // The cloud answer is tried first, whatever coordinates are known.
        return try {
            request("weather/current?" + query.joinToString("&"), headers = headers).toCurrentWeather()
        } catch (error: IOException) {
            // Without both coordinates there is nothing to send to Open-Meteo, so the original
            // error is rethrown unchanged.
            if (latitude == null || longitude == null) throw error
            // city is passed along so the fallback result can carry the place name.
            fetchOpenMeteoCurrentWeather(latitude, longitude, city)
        }
    }

    /**
     * limit goes into the query as an integer. The feeding, health, cleaning and breeding arrays
     * of the reply are each converted.
     */
    suspend fun fetchRecentRecords(limit: Int, headers: CompatibilityHeaders): RecentRecordsPayload =
        request("records/recent?limit=$limit", headers = headers).toRecentRecords()

    /**
     * The checklist is accepted under items or as a top-level array.
     */
    suspend fun fetchTodayChecklist(headers: CompatibilityHeaders): List<TodayChecklistItem> =
        request("home/today-checklist", headers = headers).toTodayChecklistItems()

    /**
     * has_configured_product defaults to false when absent.
     */
    suspend fun fetchShopProducts(headers: CompatibilityHeaders): ShopProductsResult =
        request("shop/products", headers = headers).toShopProductsResult()

    /**
     * has_more defaults to false when absent.
     */
    suspend fun fetchWikiArticles(page: Int, perPage: Int, headers: CompatibilityHeaders): WikiArticleListPayload =
        request("wiki/articles?page=$page&per_page=$perPage", headers = headers).toWikiArticleList()

    /**
     * Null article fields are left out of the body by put. The reply is not read.
     */
    suspend fun recordWikiArticleRead(article: WikiArticleSummary, headers: CompatibilityHeaders) {
        request(
            "wiki/articles/read", "POST",
            JSONObject().put("filename", article.filename).put("article_url", article.articleUrl).put("title", article.title),
            headers,
        )
    }

    // ---- Parrots: detail, add, edit, delete, transfer, claim; species, team choices, typed records, uploads ----

    suspend fun fetchParrotDetail(parrotId: Int, headers: CompatibilityHeaders): ParrotDetail =
        request("parrots/$parrotId", headers = headers).toParrotDetail()

    /** Returns the created parrot as a ParrotSummary, so the add form takes its onCreated path. */
    suspend fun createParrot(
        name: String, speciesId: Int, gender: String, weight: Double?, ringNumber: String, notes: String, color: String,
        birthDate: String, acquisitionDate: String, birthPlace: String, birthPlaceProvince: String, birthPlaceCity: String,
        birthPlaceCounty: String, avatarUrl: String?, photoUrl: String?, splitWithUserIds: Set<String>, keeperUserId: Int?,
        assignGroupId: Int?, headers: CompatibilityHeaders,
    ): ParrotSummary = request(
        "parrots", "POST",
        parrotBody(name, speciesId, gender, null, weight, ringNumber, notes, color, birthDate, acquisitionDate, birthPlace, avatarUrl, photoUrl)
            .put("birth_place_province", birthPlaceProvince).put("birth_place_city", birthPlaceCity)
            .put("birth_place_county", birthPlaceCounty).put("split_with_user_ids", JSONArray(splitWithUserIds.toList()))
            .put("keeper_user_id", keeperUserId).put("assign_group_id", assignGroupId),
        headers,
    ).toParrotSummary()

    /**
     * speciesId may be null here, unlike in createParrot; in that case species_id is left out of
     * the body.
     */
    suspend fun updateParrot(
        parrotId: Int, name: String, speciesId: Int?, gender: String, healthStatus: String, weight: Double?, ringNumber: String,
        notes: String, color: String, birthDate: String, acquisitionDate: String, birthPlace: String, avatarUrl: String?,
        photoUrl: String?, headers: CompatibilityHeaders,
    ): ParrotDetail = request(
        "parrots/$parrotId", "PUT",
        parrotBody(name, speciesId, gender, healthStatus, weight, ringNumber, notes, color, birthDate, acquisitionDate, birthPlace, avatarUrl, photoUrl),
        headers,
    ).toParrotDetail()

    /**
     * Shared by create and update. org.json drops a key whose put value is null, so a null
     * healthStatus, weight, speciesId, avatarUrl or photoUrl is omitted. createParrot passes a
     * null healthStatus, so a new parrot's body has no health_status.
     */
    private fun parrotBody(
        name: String, speciesId: Int?, gender: String, healthStatus: String?, weight: Double?, ringNumber: String, notes: String,
        color: String, birthDate: String, acquisitionDate: String, birthPlace: String, avatarUrl: String?, photoUrl: String?,
    ): JSONObject = JSONObject().put("name", name).put("species_id", speciesId).put("gender", gender)
        .put("health_status", healthStatus).put("weight", weight).put("ring_number", ringNumber).put("notes", notes)
        .put("color", color).put("birth_date", birthDate).put("acquisition_date", acquisitionDate)
        .put("birth_place", birthPlace).put("avatar_url", avatarUrl).put("photo_url", photoUrl)

    /**
     * DELETE, for which request sends no body.
     */
    suspend fun deleteParrot(parrotId: Int, headers: CompatibilityHeaders) {
        request("parrots/$parrotId", "DELETE", headers = headers)
    }

    /**
     * The target account is sent as given in the body.
     */
    suspend fun transferParrotToAccount(parrotId: Int, account: String, headers: CompatibilityHeaders) {
        request("parrots/$parrotId/transfer", "POST", JSONObject().put("account", account), headers)
    }

    /**
     * POST with no body, so request sends {}. The reply's transfer_code is returned as text.
     */
    suspend fun generateParrotTransferCode(parrotId: Int, headers: CompatibilityHeaders): String =
        request("parrots/$parrotId/transfer-code", "POST", headers = headers).optString("transfer_code")

    /** Returns the claimed parrot as a ParrotSummary, so the add form takes its onCreated path. */
    suspend fun claimParrotByTransferCode(transferCode: String, headers: CompatibilityHeaders): ParrotSummary =
        request("parrots/claims", "POST", JSONObject().put("transfer_code", transferCode), headers).toParrotSummary()

    /**
     * The species list arrives as a top-level array. A reply of any other shape falls back to an
     * empty JSONArray and so an empty list.
     */
    suspend fun fetchSpecies(headers: CompatibilityHeaders): List<ParrotSpeciesOption> =
        (request("species", headers = headers).optJSONArray("_array") ?: JSONArray()).toSpeciesList()

    /**
     * Members are accepted under _array, members or items.
     */
    suspend fun fetchTeamMembers(teamId: Int, headers: CompatibilityHeaders): List<TeamMemberOption> =
        request("teams/$teamId/members", headers = headers).toTeamMemberOptions()

    /**
     * Groups are accepted under _array, groups or items.
     */
    suspend fun fetchTeamGroups(teamId: Int, headers: CompatibilityHeaders): List<TeamGroupOption> =
        request("teams/$teamId/groups", headers = headers).toTeamGroupOptions()

    /** One page of a parrot's records of [type] ("feeding", "health", "breeding", ...), newest first. */
    suspend fun fetchTypedRecords(type: String, parrotId: Int?, headers: CompatibilityHeaders, page: Int = 1, perPage: Int = 20): TypedRecordsPagePayload {
        // parrotId narrows the page to one parrot when given. page and per_page are always sent.
        val query = recordQuery(parrotId, null, null, page, perPage).joinToString("&") { "${it.first}=${it.second.urlEncode()}" }
        // The same type string picks the path and tells the converter how to title each item.
        return request("records/$type?$query", headers = headers).toTypedRecordsPage(type)
    }

    /** Stores an image under [folder] ("parrots", "parrots/avatars", "records"); the bytes go as base64. */
    suspend fun uploadImage(bytes: ByteArray, fileName: String, mimeType: String, folder: String, headers: CompatibilityHeaders): UploadImagePayload =
        request(
            "uploads/images", "POST",
            JSONObject().put("file_name", fileName).put("mime_type", mimeType).put("folder", folder)
                .put("data", java.util.Base64.getEncoder().encodeToString(bytes)),
            headers,
        ).let { UploadImagePayload(it.optString("url"), it.optNullableString("thumb_url")) }

    // ---- Expenses and income, transaction categories, statistics ----

    suspend fun createExpense(categoryId: String?, amount: Double, description: String, date: String, parrotId: Int?, headers: CompatibilityHeaders) {
        // Expense and income calls build the same body with transactionBody and differ only in
        // path and method.
        request("expenses", "POST", transactionBody(categoryId, amount, description, date, parrotId), headers)
    }

    suspend fun updateExpense(id: Int, categoryId: String?, amount: Double, description: String, date: String, parrotId: Int?, headers: CompatibilityHeaders) {
        // The expense is addressed by id in the path. The body has the same shape as on create.
        request("expenses/$id", "PUT", transactionBody(categoryId, amount, description, date, parrotId), headers)
    }

    /**
     * Deletes carry no body.
     */
    suspend fun deleteExpense(id: Int, headers: CompatibilityHeaders) {
        request("expenses/$id", "DELETE", headers = headers)
    }

    /**
     * Same body as createExpense, sent to the incomes collection.
     */
    suspend fun createIncome(categoryId: String?, amount: Double, description: String, date: String, parrotId: Int?, headers: CompatibilityHeaders) {
        request("incomes", "POST", transactionBody(categoryId, amount, description, date, parrotId), headers)
    }

    /**
     * Same body as updateExpense, addressed under incomes.
     */
    suspend fun updateIncome(id: Int, categoryId: String?, amount: Double, description: String, date: String, parrotId: Int?, headers: CompatibilityHeaders) {
        request("incomes/$id", "PUT", transactionBody(categoryId, amount, description, date, parrotId), headers)
    }

    /**
     * DELETE with no body on the income's path.
     */
    suspend fun deleteIncome(id: Int, headers: CompatibilityHeaders) {
        request("incomes/$id", "DELETE", headers = headers)
    }

    /**
     * categoryId and parrotId are nullable and are left out when null. amount, description and
     * date are always present. The category id is sent under the key category.
     */
    private fun transactionBody(categoryId: String?, amount: Double, description: String, date: String, parrotId: Int?): JSONObject =
        JSONObject().put("category", categoryId).put("amount", amount).put("description", description)
            .put("date", date).put("parrot_id", parrotId)

    /** Totals from [startDate] up to [endDate] (exclusive); by default this month, with nulls all time. */
    suspend fun fetchExpenseSummary(
        headers: CompatibilityHeaders,
        startDate: String? = ExpensePeriodFilter.Month.dateRange().start,
        endDate: String? = ExpensePeriodFilter.Month.dateRange().endExclusive,
    ): ExpenseSummaryPayload = request("expenses/summary?" + rangeQuery(startDate, endDate), headers = headers).toExpenseSummary()

    /** One page of incomes and expenses, newest first; [type] is an ExpenseRecordFilter's requestValue. */
    suspend fun fetchExpenseTransactions(
        headers: CompatibilityHeaders,
        type: String,
        startDate: String?,
        endDate: String?,
        page: Int = 1,
        perPage: Int = 100,
    ): ExpenseTransactionsPayload = request(
        "expenses/transactions?type=${type.urlEncode()}&page=$page&per_page=$perPage&" + rangeQuery(startDate, endDate),
        headers = headers,
    ).toExpenseTransactions()

    /** Income, expense and net per day or month ([period] "day" or "month") of the range. */
    suspend fun fetchExpenseTrend(headers: CompatibilityHeaders, period: String, startDate: String?, endDate: String?): List<ExpenseTrendItem> =
        request("expenses/trend?period=$period&" + rangeQuery(startDate, endDate), headers = headers).optJSONArray("_array").toExpenseTrendItems()

    /**
     * Both parts are optional and URL-encoded. With both null the result is empty, so a caller
     * that appends it after '&' ends its URL with a trailing '&'.
     */
    private fun rangeQuery(startDate: String?, endDate: String?): String =
        listOfNotNull(startDate?.let { "start_date=${it.urlEncode()}" }, endDate?.let { "end_date=${it.urlEncode()}" }).joinToString("&")

    /** The categories of [type] ("expense" or "income"): the built-in ones, then the account's own. */
    suspend fun fetchTransactionCategories(type: String, headers: CompatibilityHeaders): List<TransactionCategoryItem> =
        request("transaction-categories?type=$type", headers = headers).optJSONArray("_array").toTransactionCategories()

    /**
     * The reply describing the new category is not read.
     */
    suspend fun createTransactionCategory(name: String, type: String, headers: CompatibilityHeaders) {
        request("transaction-categories", "POST", JSONObject().put("name", name).put("type", type), headers)
    }

    /**
     * Deletes the account's own category by id, with no body.
     */
    suspend fun deleteTransactionCategory(id: Int, headers: CompatibilityHeaders) {
        request("transaction-categories/$id", "DELETE", headers = headers)
    }

    /**
     * Missing numbers in the overview become 0 or 0.0 in the converter.
     */
    suspend fun fetchStatisticsOverview(headers: CompatibilityHeaders): StatisticsOverviewPayload =
        request("statistics/overview", headers = headers).toStatisticsOverview()

    /**
     * include_archived is always in the query; days appears only when non-null. Example: days 30
     * gives statistics/weight-trends?include_archived=false&days=30.
     */
    suspend fun fetchStatisticsWeightTrends(headers: CompatibilityHeaders, days: Int? = null, includeArchived: Boolean = false): StatisticsWeightTrendsPayload =
        request("statistics/weight-trends?include_archived=$includeArchived" + (days?.let { "&days=$it" } ?: ""), headers = headers)
            .toStatisticsWeightTrends()

    /**
     * months is sent as given. Categories without a positive total are dropped by the converter.
     */
    suspend fun fetchStatisticsExpenseAnalysis(headers: CompatibilityHeaders, months: Int): StatisticsExpenseAnalysisPayload =
        request("statistics/expense-analysis?months=$months", headers = headers).toStatisticsExpenseAnalysis()

    /** The feed types of the feeding records from [startDate] to [endDate] (inclusive), most fed first. */
    suspend fun fetchStatisticsFoodPreference(headers: CompatibilityHeaders, startDate: String?, endDate: String?): List<StatisticsFoodPreferenceItem> {
        // Fetches at most the first 100 feeding records of the range (page 1, per_page 100). The
        // preferences are computed locally from those records alone.
        val query = recordQuery(null, startDate, endDate, 1, 100).joinToString("&") { "${it.first}=${it.second.urlEncode()}" }
        // Takes the page's items array; toStatisticsFoodPreferenceItems groups them by feed name.
        return request("records/feeding?$query", headers = headers).optJSONArray("items").toStatisticsFoodPreferenceItems()
    }

    // ---- Records: add, detail, operation log, edit, delete; finishing breeding and nest removal; summaries; feed types ----

    /** One record per parrot; with several feed types, [foodAmounts] holds each one's amount. */
    suspend fun createFeedingRecord(
        parrotIDs: List<Int>, recordDate: String, feedId: Int?, feedIds: List<Int>, foodAmounts: Map<Int, String>,
        amount: Double?, notes: String, images: List<String>, headers: CompatibilityHeaders,
    ) {
        // A null feedId omits feed_type_id. food_amounts keys are turned into strings because
        // JSONObject(Map) needs String keys: {3: "20", 5: "5"} becomes {"3":"20","5":"5"}.
        // recordDate is sent as feeding_time.
        request(
            "records/feeding", "POST",
            JSONObject().put("parrot_ids", JSONArray(parrotIDs)).put("feeding_time", recordDate).put("feed_type_id", feedId)
                .put("feed_type_ids", JSONArray(feedIds)).put("food_amounts", JSONObject(foodAmounts.mapKeys { it.key.toString() }))
                .put("amount", amount).put("notes", notes).put("photos", JSONArray(images)),
            headers,
        )
    }

    suspend fun createHealthRecord(
        parrotId: Int, recordDate: String, weightG: Double?, abnormalType: String, description: String, treatment: String,
        images: List<String>, headers: CompatibilityHeaders,
    ) {
        // abnormalType goes out as health_status and treatment as notes. A null weightG omits
        // weight.
        request(
            "records/health", "POST",
            JSONObject().put("parrot_id", parrotId).put("record_date", recordDate).put("weight", weightG)
                .put("health_status", abnormalType).put("description", description).put("notes", treatment).put("photos", JSONArray(images)),
            headers,
        )
    }

    suspend fun createCleaningRecord(
        parrotIDs: List<Int>, recordDate: String, cleaningType: String, cleaningTypes: List<String>, description: String,
        notes: String, images: List<String>, headers: CompatibilityHeaders,
    ) {
        // Both the single cleaningType and the cleaningTypes list are sent; recordDate goes out as
        // cleaning_time.
        request(
            "records/cleaning", "POST",
            JSONObject().put("parrot_ids", JSONArray(parrotIDs)).put("cleaning_time", recordDate).put("cleaning_type", cleaningType)
                .put("cleaning_types", JSONArray(cleaningTypes)).put("description", description).put("notes", notes)
                .put("photos", JSONArray(images)),
            headers,
        )
    }

    /** Keys as UpdateRecordPayload.toJson sends them; a date left null is not recorded. */
    suspend fun createBreedingRecord(
        maleParrotId: Int, femaleParrotId: Int, recordTime: String, matingDate: String, eggLayingDate: String?, eggCount: Int?,
        expectedHatchDate: String?, expectedNestRemovalDate: String?, hatchReminderDays: Int, nestRemovalReminderDays: Int,
        hatchingDate: String?, chickCount: Int?, successRate: Double?, notes: String, images: List<String>, headers: CompatibilityHeaders,
    ) {
        // hatchReminderDays and nestRemovalReminderDays are sent as hatch_lead_days and
        // nest_removal_lead_days. Null optional dates, counts and successRate are dropped by put.
        request(
            "records/breeding", "POST",
            JSONObject().put("male_parrot_id", maleParrotId).put("female_parrot_id", femaleParrotId).put("record_time", recordTime)
                .put("mating_date", matingDate).put("egg_laying_date", eggLayingDate).put("egg_count", eggCount)
                .put("expected_hatch_date", expectedHatchDate).put("expected_nest_removal_date", expectedNestRemovalDate)
                .put("hatch_lead_days", hatchReminderDays).put("nest_removal_lead_days", nestRemovalReminderDays)
                .put("hatching_date", hatchingDate).put("chick_count", chickCount).put("success_rate", successRate)
                .put("notes", notes).put("photos", JSONArray(images)),
            headers,
        )
    }

    /**
     * type fills both the path and the converter's fallback for a record without a type field.
     */
    suspend fun fetchRecordDetail(id: Int, type: String, headers: CompatibilityHeaders): RecordDetailPayload =
        request("records/$type/$id", headers = headers).toRecordDetail(type)

    /** The record's operation log, oldest first. */
    suspend fun fetchRecordOperations(id: Int, type: String, headers: CompatibilityHeaders): List<RecordOperationItem> =
        request("records/$type/$id/operations", headers = headers).optJSONArray("_array").toRecordOperations()

    /**
     * payload.type selects the path and the converter. The body comes from
     * UpdateRecordPayload.toJson below, which sends explicit nulls for cleared fields.
     */
    suspend fun updateRecord(id: Int, payload: UpdateRecordPayload, headers: CompatibilityHeaders): RecordDetailPayload =
        request("records/${payload.type}/$id", "PUT", payload.toJson(), headers).toRecordDetail(payload.type)

    /**
     * DELETE with no body, addressed by type and id.
     */
    suspend fun deleteRecord(id: Int, type: String, headers: CompatibilityHeaders) {
        request("records/$type/$id", "DELETE", headers = headers)
    }

    /**
     * POST with no body; request substitutes {}.
     */
    suspend fun completeBreeding(id: Int, headers: CompatibilityHeaders) {
        request("records/breeding/$id/complete", "POST", headers = headers)
    }

    /**
     * Also a body-less POST, on the breeding record's nest-removal path.
     */
    suspend fun completeNestRemoval(id: Int, headers: CompatibilityHeaders) {
        request("records/breeding/$id/nest-removal/complete", "POST", headers = headers)
    }

    /** Every record of [type] ("feeding", "health", "cleaning", "breeding") as a list line, newest first. */
    suspend fun fetchAllRecordSummaries(type: String, headers: CompatibilityHeaders): List<RecentRecordSummary> =
        request("records/$type?all=1", headers = headers).optJSONArray("items").toRecentRecords(type)

    /** The built-in feed types, then the account's own. */
    suspend fun fetchFeedTypes(headers: CompatibilityHeaders): List<FeedTypeItem> =
        request("feed-types", headers = headers).optJSONArray("_array").toFeedTypes()

    /**
     * Create and update send the same three fields; update addresses the feed type by id.
     */
    suspend fun createFeedType(name: String, type: String, unit: String, headers: CompatibilityHeaders) {
        request("feed-types", "POST", JSONObject().put("name", name).put("type", type).put("unit", unit), headers)
    }

    /**
     * Every field is sent on update, not only the changed ones.
     */
    suspend fun updateFeedType(id: Int, name: String, type: String, unit: String, headers: CompatibilityHeaders) {
        request("feed-types/$id", "PUT", JSONObject().put("name", name).put("type", type).put("unit", unit), headers)
    }

    /**
     * DELETE with no body on the feed type's path.
     */
    suspend fun deleteFeedType(id: Int, headers: CompatibilityHeaders) {
        request("feed-types/$id", "DELETE", headers = headers)
    }

    // Incubation: eggs, their daily logs, the calendar and the advice of a day.

    suspend fun fetchIncubationEggs(headers: CompatibilityHeaders): List<IncubationEgg> =
        request("incubation/eggs", headers = headers).toIncubationEggList()

    /**
     * Returns the egg as the reply describes it after creation.
     */
    suspend fun createIncubationEgg(egg: IncubationEggRequest, headers: CompatibilityHeaders): IncubationEgg =
        request("incubation/eggs", "POST", egg.toJson(), headers).toIncubationEgg()

    /** Blank fields are left out of the body, so they keep their stored values. */
    suspend fun updateIncubationEgg(id: Int, egg: IncubationEggRequest, headers: CompatibilityHeaders): IncubationEgg =
        request("incubation/eggs/$id", "PUT", egg.toJson(), headers).toIncubationEgg()

    /**
     * DELETE with no body on the egg's path.
     */
    suspend fun deleteIncubationEgg(id: Int, headers: CompatibilityHeaders) {
        request("incubation/eggs/$id", "DELETE", headers = headers)
    }

    /**
     * The reply may wrap the egg under egg or be the egg itself; toIncubationEggDetail accepts
     * both.
     */
    suspend fun fetchIncubationEggDetail(id: Int, headers: CompatibilityHeaders): IncubationEggDetailPayload =
        request("incubation/eggs/$id", headers = headers).toIncubationEggDetail()

    /** Creates the log, or updates log [logId] when one is given. */
    suspend fun saveIncubationLog(eggId: Int, logId: Int?, log: IncubationLogRequest, headers: CompatibilityHeaders) {
        // A null logId chooses POST to the collection; otherwise the call is a PUT to that log.
        // The replies are not read.
        if (logId == null) request("incubation/eggs/$eggId/logs", "POST", log.toJson(), headers)
        else request("incubation/eggs/$eggId/logs/$logId", "PUT", log.toJson(), headers)
    }

    /**
     * Both ids appear in the path; no body is sent.
     */
    suspend fun deleteIncubationLog(eggId: Int, logId: Int, headers: CompatibilityHeaders) {
        request("incubation/eggs/$eggId/logs/$logId", "DELETE", headers = headers)
    }

    /**
     * Returns the calendar map together with the day, candling and turning date sets.
     */
    suspend fun fetchIncubationCalendar(eggId: Int, headers: CompatibilityHeaders): IncubationCalendarPayload =
        request("incubation/eggs/$eggId/calendar", headers = headers).toIncubationCalendar()

    /**
     * date is URL-encoded into the query.
     */
    suspend fun fetchIncubationAdvice(eggId: Int, date: String, headers: CompatibilityHeaders): IncubationAdvicePayload =
        request("incubation/eggs/$eggId/advice?date=${date.urlEncode()}", headers = headers).toIncubationAdvice()

    /** The experience inbox: {"items": [{id, type, title, content, created_at, read, route}]}. */
    suspend fun fetchExperienceInbox(headers: CompatibilityHeaders): JSONObject = request("experience/inbox", headers = headers)

    /** Marks the messages [ids] read; [clear] marks every message read, with [clearAll] deletes them all. */
    suspend fun markExperienceInbox(headers: CompatibilityHeaders, ids: List<Long> = emptyList(), clear: Boolean = false, clearAll: Boolean = false) {
        // ids, clear and clear_all are all sent every time, so the default call sends an empty id
        // list with both flags false.
        request("experience/inbox/read", "POST", JSONObject().put("ids", JSONArray(ids)).put("clear", clear).put("clear_all", clearAll), headers)
    }

    // ---- Care guide, smart care advice, wiki ----

    /** The care guide for the account's parrots and their species: {"general": {"sections": [...]}}. */
    suspend fun fetchPersonalizedCareGuide(headers: CompatibilityHeaders): PersonalizedCareGuidePayload =
        PersonalizedCareGuidePayload(request("care-guide/personalized", headers = headers).optJSONObject("general")?.toCareGuidePayload())

    /** Advice for each parrot from its recent weights, feeding and health records. */
    suspend fun fetchSmartCareAdvice(headers: CompatibilityHeaders): SmartCareAdvicePayload =
        request("care-guide/smart-advice", headers = headers).toSmartCareAdvicePayload()

    /**
     * The recommendation is null when its object is missing or when toWikiArticleSummary rejects
     * it for a blank title or URL.
     */
    suspend fun fetchWikiDailyRecommendation(headers: CompatibilityHeaders): WikiDailyRecommendationPayload =
        WikiDailyRecommendationPayload(request("wiki/daily-recommendation", headers = headers).optJSONObject("recommendation")?.toWikiArticleSummary())

    // ---- Profile: login password, phone and WeChat binding, account deletion; reminder settings; feedback;
    // announcements; experience tasks ----

    /** Sets or changes the login password with the code sent to the account's phone for "reset_password". */
    suspend fun setLoginPassword(code: String, password: String, headers: CompatibilityHeaders): AppUser =
        request("users/me/password", "PUT", JSONObject().put("code", code).put("password", password), headers).requireUser()

    /** Binds [phone] with the code sent to it for "bind_phone". */
    suspend fun bindPhone(phone: String, code: String, headers: CompatibilityHeaders): AppUser =
        request("users/me/phone", "PUT", JSONObject().put("phone", phone).put("code", code), headers).requireUser()

    /** Binds the WeChat account of an authorization [code] from WeChat's SendAuth. */
    suspend fun bindWeChat(code: String, headers: CompatibilityHeaders): AppUser =
        request("users/me/wechat", "POST", JSONObject().put("code", code), headers).requireUser()

    /**
     * DELETE on users/me with no body. Nothing in this client touches local session storage
     * afterwards.
     */
    suspend fun deleteAccount(headers: CompatibilityHeaders) {
        request("users/me", "DELETE", headers = headers)
    }

    /**
     * The converter reads camelCase keys.
     */
    suspend fun fetchReminderSettings(headers: CompatibilityHeaders): ReminderSettingsPayload =
        request("users/me/reminder-settings", headers = headers).toReminderSettings()

    /**
     * The body comes from the normalized settings, and the reply is parsed as fresh settings.
     */
    suspend fun updateReminderSettings(settings: ReminderSettingsPayload, headers: CompatibilityHeaders): ReminderSettingsPayload =
        request("users/me/reminder-settings", "PUT", settings.toJson(), headers).toReminderSettings()

    /**
     * Feedback items are accepted as a top-level array or under items.
     */
    suspend fun fetchMyFeedback(headers: CompatibilityHeaders): List<FeedbackMineItem> =
        request("feedback/mine", headers = headers).toFeedbackMineItems()

    /**
     * imageUrls is always sent, as an empty array when there are none.
     */
    suspend fun createFeedback(content: String, imageUrls: List<String>, headers: CompatibilityHeaders) {
        request("feedback", "POST", JSONObject().put("content", content).put("image_urls", JSONArray(imageUrls)), headers)
    }

    /**
     * Announcements are accepted under announcements, items or a top-level array.
     */
    suspend fun fetchAnnouncements(headers: CompatibilityHeaders): AnnouncementListPayload =
        request("announcements", headers = headers).toAnnouncementList()

    /** Null when the answer holds no readable announcement. */
    suspend fun fetchAnnouncement(id: Int, headers: CompatibilityHeaders): AnnouncementItem? =
        request("announcements/$id", headers = headers).optJSONObject("announcement")?.toAnnouncementItemOrNull()

    /** {"experience": {title, description, tasks[...]}} or {"experience": null} when the account is in no plan. */
    suspend fun fetchMyExperience(headers: CompatibilityHeaders): JSONObject = request("experience/me", headers = headers)

    /** The plan after the task's feedback is stored. */
    suspend fun submitExperienceFeedback(headers: CompatibilityHeaders, taskId: Int, payload: JSONObject): JSONObject =
        request("experience/tasks/$taskId/feedback", "POST", payload, headers).optJSONObject("experience") ?: JSONObject()

    // ---- Pairing: the calculation, market prices, saved pairings ----

    /** The server crosses the parents by the species' plumage genetics; splits are locus ids. */
    suspend fun calculatePairing(
        speciesId: Int,
        motherColor: String,
        fatherColor: String,
        motherSplits: List<String>,
        fatherSplits: List<String>,
        headers: CompatibilityHeaders,
    ): PairingCalculationPayload = request(
        "pairing/calculate", "POST",
        JSONObject().put("species_id", speciesId).put("mother_color", motherColor).put("father_color", fatherColor)
            .put("mother_splits", JSONArray(motherSplits)).put("father_splits", JSONArray(fatherSplits)),
        headers,
    ).toPairingCalculation()

    /**
     * species is URL-encoded into the query. A reply that is not a top-level array gives an empty
     * list.
     */
    suspend fun fetchMarketPrices(species: String, headers: CompatibilityHeaders): List<MarketPriceItem> =
        request("pairing/market-prices?species=${species.urlEncode()}", headers = headers).optJSONArray("_array").toMarketPriceItems()

    /**
     * A reply that is not a top-level array gives an empty JSONArray and so no records.
     */
    suspend fun fetchPairingRecords(headers: CompatibilityHeaders): List<PairingRecordItem> =
        (request("pairing/records", headers = headers).optJSONArray("_array") ?: JSONArray()).toPairingRecords()

    /**
     * The body comes from CreatePairingRequest.toJson, which keeps only label and prob for each
     * result.
     */
    suspend fun createPairingRecord(pairing: CreatePairingRequest, headers: CompatibilityHeaders) {
        request("pairing/records", "POST", pairing.toJson(), headers)
    }

    /**
     * Removes one saved pairing by id.
     */
    suspend fun deletePairingRecord(id: Int, headers: CompatibilityHeaders) {
        request("pairing/records/$id", "DELETE", headers = headers)
    }

    /**
     * DELETE on the collection path itself, unlike deletePairingRecord's per-id path.
     */
    suspend fun clearPairingRecords(headers: CompatibilityHeaders) {
        request("pairing/records", "DELETE", headers = headers)
    }

    // ---- Membership: limits, plans, orders and their payment state; teams: list, create, join, switch, members,
    // moving personal data in ----

    suspend fun fetchMembershipLimits(headers: CompatibilityHeaders): MembershipLimitsPayload =
        request("membership/limits", headers = headers).toMembershipLimits()

    /**
     * Missing enabled counts as true in the converter.
     */
    suspend fun fetchSubscriptionPlans(headers: CompatibilityHeaders): SubscriptionPlansPayload =
        request("membership/plans", headers = headers).toSubscriptionPlans()

    /** A new unpaid order of the plan, with the page that pays it. */
    suspend fun createSubscriptionOrder(planId: String, headers: CompatibilityHeaders): SubscriptionOrderPayload =
        request("membership/orders", "POST", JSONObject().put("plan_id", planId), headers).toSubscriptionOrder()

    /** Asks the server to query the order's payment again; trade_state is the payment's state. */
    suspend fun refreshSubscriptionOrder(orderNo: String, headers: CompatibilityHeaders): RefreshSubscriptionOrderPayload =
        request("membership/orders/${orderNo.urlEncode()}/refresh", "POST", headers = headers).toRefreshSubscriptionOrder()

    /**
     * Teams are accepted under _array, teams or items.
     */
    suspend fun fetchTeams(headers: CompatibilityHeaders): List<TeamSummary> = request("teams", headers = headers).toTeamSummaries()

    /**
     * Returns the user object from the reply. A null description is left out of the body.
     */
    suspend fun createTeam(name: String, description: String?, headers: CompatibilityHeaders): AppUser =
        request("teams", "POST", JSONObject().put("name", name).put("description", description), headers).requireUser()

    /**
     * The invite code goes in the body; the reply's user is returned.
     */
    suspend fun joinTeamByInviteCode(inviteCode: String, headers: CompatibilityHeaders): AppUser =
        request("teams/join", "POST", JSONObject().put("invite_code", inviteCode), headers).requireUser()

    /**
     * POST with no body; the user object from the reply is returned.
     */
    suspend fun switchCurrentTeam(teamId: Int, headers: CompatibilityHeaders): AppUser =
        request("teams/$teamId/switch", "POST", headers = headers).requireUser()

    /** Changes a member's role or group (a null groupId leaves the member ungrouped); returns the members. */
    suspend fun updateTeamMember(teamId: Int, memberId: Int, role: String?, groupId: Int?, headers: CompatibilityHeaders): List<TeamMemberOption> =
        request(
            "teams/$teamId/members/$memberId", "PUT",
            if (role != null) JSONObject().put("role", role) else JSONObject().put("group_id", groupId ?: JSONObject.NULL),
            headers,
        ).toTeamMemberOptions()

    /** The personal parrots that would move into the team (all, or those selected) and whether they may. */
    suspend fun previewPersonalDataMigration(teamId: Int, headers: CompatibilityHeaders, selectedPetIds: List<Int>? = null): JSONObject =
        request("teams/$teamId/migration/preview", "POST", JSONObject().put("parrot_ids", selectedPetIds?.let(::JSONArray)), headers)

    /**
     * Unlike the preview, the id list is required here and always sent.
     */
    suspend fun migratePersonalDataToTeam(teamId: Int, headers: CompatibilityHeaders, selectedPetIds: List<Int>): JSONObject =
        request("teams/$teamId/migration", "POST", JSONObject().put("parrot_ids", JSONArray(selectedPetIds)), headers)

    // ---- Smart home: the Home Assistant the backend connects to for the account, the entities Home shows, their
    // states and history (the backend asks that Home Assistant) ----

    suspend fun fetchHomeAssistantConfig(headers: CompatibilityHeaders): HomeAssistantConfigPayload =
        request("smart-home/config", headers = headers).toHomeAssistantConfig()

    /** A null [accessToken] keeps the token the backend holds. */
    suspend fun saveHomeAssistantConfig(baseUrl: String, accessToken: String?, headers: CompatibilityHeaders): HomeAssistantConfigPayload =
        request("smart-home/config", "PUT", JSONObject().put("base_url", baseUrl).put("access_token", accessToken), headers).toHomeAssistantConfig()

    /**
     * A reply without a devices array yields an empty list.
     */
    suspend fun fetchHomeAssistantDevices(headers: CompatibilityHeaders): List<HomeAssistantDevice> =
        (request("smart-home/devices", headers = headers).optJSONArray("devices") ?: JSONArray()).toHomeAssistantDevices()

    /** Replaces the account's entities with [devices]; the backend answers with the list it keeps. */
    suspend fun saveHomeAssistantDevices(devices: List<HomeAssistantDevice>, headers: CompatibilityHeaders): List<HomeAssistantDevice> =
        (request("smart-home/devices", "PUT", JSONObject().put("devices", JSONArray(devices.map { it.toJson() })), headers)
            .optJSONArray("devices") ?: JSONArray()).toHomeAssistantDevices()

    /** The state of each entity the account shows, in its order. */
    suspend fun fetchHomeAssistantStates(headers: CompatibilityHeaders): List<HomeAssistantState> =
        (request("smart-home/states", headers = headers).optJSONArray("_array") ?: JSONArray()).toHomeAssistantStates()

    /** An entity's numeric states over the last [hours], sampled at [points] evenly spaced times. */
    suspend fun fetchHomeAssistantHistory(entityId: String, hours: Int = 24, points: Int = 30, headers: CompatibilityHeaders): HomeAssistantHistoryPayload =
        request("smart-home/states/${entityId.urlEncode()}/history?hours=$hours&points=$points", headers = headers).toHomeAssistantHistoryPayload()
}

/**
 * A missing or non-object user field becomes an IOException with a fixed message, not a user
 * filled with defaults.
 */
internal fun JSONObject.requireUser(): AppUser =
    optJSONObject("user")?.toAppUser() ?: throw IOException("服务响应缺少用户信息")

/**
 * id uses optInt, so a missing id reads as 0. hasLoginPassword uses isNull, which is true for a
 * missing key and for JSON null, then getBoolean. getBoolean accepts booleans or the texts
 * true/false and throws JSONException for anything else, unlike optNullableBoolean.
 */
internal fun JSONObject.toAppUser(): AppUser = AppUser(
    id = optInt("id"),
    username = optNullableString("username"),
    accountUsername = optNullableString("account_username"),
    nickname = optNullableString("nickname"),
    avatarUrl = optNullableString("avatar_url"),
    openid = optNullableString("openid"),
    wechatUnionid = optNullableString("wechat_unionid"),
    wechatMiniprogramOpenid = optNullableString("wechat_miniprogram_openid"),
    wechatAppOpenid = optNullableString("wechat_app_openid"),
    phone = optNullableString("phone"),
    role = optNullableString("role"),
    points = optNullableInt("points"),
    createdAt = optNullableString("created_at"),
    userMode = optNullableString("user_mode"),
    subscriptionTier = optNullableString("subscription_tier"),
    effectiveTier = optNullableString("effective_tier"),
    subscriptionExpireAt = optNullableString("subscription_expire_at"),
    membershipEnabled = optNullableBoolean("membership_enabled"),
    teamSubscriptionLevel = optNullableString("team_subscription_level"),
    teamLevel = optNullableString("team_level"),
    currentTeamId = optNullableInt("current_team_id"),
    hasLoginPassword = if (isNull("has_login_password")) null else getBoolean("has_login_password"),
)

/**
 * Each limit falls back separately to MembershipLimitsPayload.Default, so a reply holding only
 * free_team keeps the other four defaults.
 */
internal fun JSONObject.toMembershipLimits(): MembershipLimitsPayload =
    MembershipLimitsPayload(
        freePersonal = optNullableInt("free_personal") ?: MembershipLimitsPayload.Default.freePersonal,
        freeTeam = optNullableInt("free_team") ?: MembershipLimitsPayload.Default.freeTeam,
        proPersonal = optNullableInt("pro_personal") ?: MembershipLimitsPayload.Default.proPersonal,
        teamBasic = optNullableInt("team_basic") ?: MembershipLimitsPayload.Default.teamBasic,
        teamAdvanced = optNullableInt("team_advanced") ?: MembershipLimitsPayload.Default.teamAdvanced,
    )

/**
 * A missing enabled flag counts as true; a missing plans array gives no plans.
 */
internal fun JSONObject.toSubscriptionPlans(): SubscriptionPlansPayload =
    SubscriptionPlansPayload(
        enabled = optNullableBoolean("enabled") ?: true,
        plans = optJSONArray("plans").toSubscriptionPlanPayloads(),
    )

/**
 * A null array gives an empty list.
 */
private fun JSONArray?.toSubscriptionPlanPayloads(): List<SubscriptionPlanPayload> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            // Entries that are not objects are skipped.
            val item = optJSONObject(index)?.toSubscriptionPlanPayload() ?: continue
            add(item)
        }
    }
}

/**
 * The title falls back to the id, then to a fixed text.
 */
private fun JSONObject.toSubscriptionPlanPayload(): SubscriptionPlanPayload =
    SubscriptionPlanPayload(
        id = optNullableString("id").orEmpty(),
        title = optNullableString("title") ?: optNullableString("id") ?: "会员套餐",
        tier = optNullableString("tier"),
        teamLevel = optNullableString("team_level"),
        durationDays = optNullableInt("duration_days"),
        amount = optNullableString("amount"),
        description = optNullableString("description"),
    )

/**
 * All fields are optional; absent ones stay null.
 */
internal fun JSONObject.toRedeemMembershipPayload(): RedeemMembershipPayload =
    RedeemMembershipPayload(
        tier = optNullableString("tier"),
        expireAt = optNullableString("expire_at"),
        durationDays = optNullableInt("duration_days"),
        planLabel = optNullableString("plan_label"),
        teamLevel = optNullableString("team_level"),
        message = optNullableString("message"),
    )

/**
 * trial_started is preferred, then started. With neither present, the trial counts as started.
 */
internal fun JSONObject.toTrialPayload(): TrialPayload =
    TrialPayload(
        tier = optNullableString("tier"),
        expireAt = optNullableString("expire_at"),
        durationDays = optNullableInt("duration_days"),
        trialStarted = optNullableBoolean("trial_started") ?: optNullableBoolean("started") ?: true,
    )

/**
 * The order and payment arrive as separate objects. Either may be missing, and then its fields
 * read as absent.
 */
internal fun JSONObject.toSubscriptionOrder(): SubscriptionOrderPayload {
    val order = optJSONObject("order") ?: JSONObject()
    val payment = optJSONObject("payment") ?: JSONObject()
    // h5Url is the only field read from payment. planTitle falls back to plan_id, then to a fixed
    // text.
    return SubscriptionOrderPayload(
        orderNo = order.optNullableString("order_no").orEmpty(),
        planId = order.optNullableString("plan_id"),
        planTitle = order.optNullableString("plan_title") ?: order.optNullableString("plan_id") ?: "会员套餐",
        amount = order.optNullableString("amount").orEmpty(),
        h5Url = payment.optNullableString("h5_url"),
        status = order.optNullableString("status"),
    )
}

/**
 * The refresh reply holds order and payment next to trade_state at the top level, so the same
 * object feeds both parts.
 */
internal fun JSONObject.toRefreshSubscriptionOrder(): RefreshSubscriptionOrderPayload =
    RefreshSubscriptionOrderPayload(
        order = toSubscriptionOrder(),
        tradeState = optNullableString("trade_state"),
    )

/**
 * Keys are camelCase here, unlike most replies; toJson below writes the same names back.
 */
internal fun JSONObject.toReminderSettings(): ReminderSettingsPayload =
    ReminderSettingsPayload(
        enabled = optNullableBoolean("enabled"),
        feedingReminder = optNullableBoolean("feedingReminder"),
        cleaningReminder = optNullableBoolean("cleaningReminder"),
        healthReminder = optNullableBoolean("healthReminder"),
        medicationReminder = optNullableBoolean("medicationReminder"),
        breedingReminder = optNullableBoolean("breedingReminder"),
        feedingReminderTime = optNullableString("feedingReminderTime"),
        cleaningReminderTime = optNullableString("cleaningReminderTime"),
        medicationReminderTime = optNullableString("medicationReminderTime"),
        healthAlertPreferences = optJSONObject("healthAlertPreferences")?.toBooleanMap(),
    )

/**
 * normalized() is applied first, so the body reflects its result, not the raw fields.
 */
private fun ReminderSettingsPayload.toJson(): JSONObject {
    val value = normalized()
    // Null values are dropped by put, while healthAlertPreferences is always an object, empty when
    // the map is null.
    return JSONObject()
        .put("enabled", value.enabled)
        .put("feedingReminder", value.feedingReminder)
        .put("cleaningReminder", value.cleaningReminder)
        .put("healthReminder", value.healthReminder)
        .put("medicationReminder", value.medicationReminder)
        .put("breedingReminder", value.breedingReminder)
        .put("feedingReminderTime", value.feedingReminderTime)
        .put("cleaningReminderTime", value.cleaningReminderTime)
        .put("medicationReminderTime", value.medicationReminderTime)
        .put("healthAlertPreferences", JSONObject(value.healthAlertPreferences.orEmpty()))
}

/**
 * The first of the three arrays found wins; with none, the list is empty.
 */
internal fun JSONObject.toAnnouncementList(): AnnouncementListPayload {
    val payloads = optJSONArray("announcements") ?: optJSONArray("items") ?: optJSONArray("_array") ?: JSONArray()
    return AnnouncementListPayload(payloads.toAnnouncementItems())
}

/**
 * The reading comes from temp, not temperature. A blank city or description falls back to a fixed
 * text.
 */
internal fun JSONObject.toCurrentWeather(): CurrentWeatherPayload =
    CurrentWeatherPayload(
        city = optNullableString("city")?.takeIf { it.isNotBlank() } ?: "天气",
        temperature = optNullableDouble("temp"),
        description = optNullableString("description")?.takeIf { it.isNotBlank() } ?: "获取中",
        icon = optNullableString("icon"),
    )

/**
 * Maps an Open-Meteo weather code to a short Chinese label. Codes are grouped, and any code not
 * listed, such as 4, gets the else label.
 */
internal fun openMeteoConditionText(code: Int): String =
    when (code) {
        0 -> "晴"
        1, 2 -> "少云"
        3 -> "阴"
        45, 48 -> "雾"
        51, 53, 55, 56, 57 -> "毛毛雨"
        61, 63, 65, 66, 67 -> "雨"
        71, 73, 75, 77, 85, 86 -> "雪"
        // Listed apart from 61–67 but gives the same label.
        80, 81, 82 -> "雨"
        95, 96, 99 -> "雷雨"
        else -> "多云"
    }

/**
 * Icon names for the same codes. Here 80–82 share the rain icon with 61–67, and an unlisted code
 * gets the same icon as 1 and 2.
 */
internal fun openMeteoConditionIcon(code: Int): String =
    when (code) {
        0 -> "sun.max.fill"
        1, 2 -> "cloud.sun.fill"
        3 -> "cloud.fill"
        45, 48 -> "cloud.fog.fill"
        51, 53, 55, 56, 57 -> "cloud.drizzle.fill"
        61, 63, 65, 66, 67, 80, 81, 82 -> "cloud.rain.fill"
        71, 73, 75, 77, 85, 86 -> "cloud.snow.fill"
        95, 96, 99 -> "cloud.bolt.rain.fill"
        else -> "cloud.sun.fill"
    }

/**
 * Entries without an id are dropped through toAnnouncementItemOrNull.
 */
private fun JSONArray?.toAnnouncementItems(): List<AnnouncementItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toAnnouncementItemOrNull() ?: continue
            add(item)
        }
    }
}

internal fun JSONObject.toAnnouncementItemOrNull(): AnnouncementItem? {
    // id is required. optNullableInt also accepts a numeric string such as "12".
    val id = optNullableInt("id") ?: return null
    return AnnouncementItem(
        id = id,
        title = optNullableString("title").orEmpty(),
        content = optNullableString("content").orEmpty(),
        status = optNullableString("status"),
        createdAt = optNullableString("created_at").orEmpty(),
        imageUrl = optNullableString("image_url"),
        imageUrls = optJSONArray("image_urls").toStringList(),
    )
}

internal fun JSONObject.toWikiArticleList(): WikiArticleListPayload {
    // items is tried first, then a top-level array.
    val items = optJSONArray("items") ?: optJSONArray("_array") ?: JSONArray()
    val articles = buildList {
        for (index in 0 until items.length()) {
            val item = items.optJSONObject(index) ?: continue
            // Entries that are not objects, and articles without a title or URL, are skipped.
            item.toWikiArticleSummary()?.let { add(it) }
        }
    }
    return WikiArticleListPayload(
        items = articles,
        hasMore = optBoolean("has_more", false),
    )
}

internal fun JSONObject.toWikiArticleSummary(): WikiArticleSummary? {
    // Title and URL are trimmed before the blank check, so "  " counts as missing and the stored
    // values are the trimmed ones.
    val title = optNullableString("title")?.trim().orEmpty()
    val articleURL = optNullableString("article_url")?.trim().orEmpty()
    if (title.isBlank() || articleURL.isBlank()) return null
    return WikiArticleSummary(
        date = optNullableString("date"),
        filename = optNullableString("filename"),
        title = title,
        summary = optNullableString("summary"),
        description = optNullableString("description"),
        topic = optNullableString("topic"),
        articleUrl = articleURL,
        coverUrl = optNullableString("cover_url"),
        readCount = optInt("read_count", 0),
    )
}

/**
 * Reads each key with optBoolean and a fallback of true. Booleans and the texts "true"/"false" are
 * read; anything else counts as enabled. Example: {"a":false,"b":"false","c":0} gives a=false,
 * b=false, c=true.
 */
private fun JSONObject.toBooleanMap(): Map<String, Boolean> {
    val values = linkedMapOf<String, Boolean>()
    keys().forEach { key ->
        values[key] = optBoolean(key, true)
    }
    return values
}

/**
 * Six preference keys, each enabled.
 */
internal fun defaultHealthAlertPreferences(): Map<String, Boolean> = mapOf(
    "chick_care" to true,
    "incubation_advice" to true,
    "feeding_gap" to true,
    "feeding_frequency_low" to true,
    "weight_decline" to true,
    "care_general_topic" to true,
)

internal fun JSONObject.toParrotList(): List<ParrotSummary> {
    // Three shapes are tried in order: a parrots array, an items array, or a single object with an
    // id, which becomes a one-element list. A reply with none of these gives an empty list.
    val payloads = optJSONArray("parrots") ?: optJSONArray("items") ?: if (has("id")) JSONArray().put(this) else JSONArray()
    return buildList {
        for (index in 0 until payloads.length()) {
            val item = payloads.optJSONObject(index)?.toParrotSummary() ?: continue
            add(item)
        }
    }
}

private fun JSONObject.toIncubationEggList(): List<IncubationEgg> {
    // Tries _array, items and eggs before the single-object shape.
    val payloads = optJSONArray("_array") ?: optJSONArray("items") ?: optJSONArray("eggs") ?: if (has("id")) JSONArray().put(this) else JSONArray()
    return buildList {
        for (index in 0 until payloads.length()) {
            val item = payloads.optJSONObject(index)?.toIncubationEgg() ?: continue
            add(item)
        }
    }
}

internal fun JSONObject.toIncubationEgg(): IncubationEgg {
    val speciesJson = optJSONObject("species")
    // species_id is kept only when present and non-null; optInt turns a non-numeric value into 0.
    val speciesId = if (has("species_id") && !isNull("species_id")) optInt("species_id") else null
    val species = speciesJson?.toParrotSpeciesOption()
    // speciesName prefers the nested species object's name over species_name. daySinceStart keeps
    // fractional days.
    return IncubationEgg(
        id = optInt("id"),
        label = optNullableString("label"),
        laidDate = optNullableString("laid_date"),
        incubatorStartDate = optNullableString("incubator_start_date"),
        status = optNullableString("status"),
        hatchDate = optNullableString("hatch_date"),
        notes = optNullableString("notes"),
        speciesId = speciesId,
        species = species,
        speciesName = speciesJson?.optNullableString("name") ?: optNullableString("species_name"),
        daySinceStart = if (has("day_since_start") && !isNull("day_since_start")) optDouble("day_since_start") else null,
    )
}

private fun IncubationEggRequest.toJson(): JSONObject =
    JSONObject().apply {
        // Each text field is checked for blank before it is trimmed, so " A1 " is sent as "A1" and
        // "  " is not sent.
        label?.takeIf { it.isNotBlank() }?.let { put("label", it.trim()) }
        laidDate?.takeIf { it.isNotBlank() }?.let { put("laid_date", it.trim()) }
        incubatorStartDate?.takeIf { it.isNotBlank() }?.let { put("incubator_start_date", it.trim()) }
        // speciesId has no blank check; null leaves it out.
        speciesId?.let { put("species_id", it) }
        status?.takeIf { it.isNotBlank() }?.let { put("status", it.trim()) }
        hatchDate?.takeIf { it.isNotBlank() }?.let { put("hatch_date", it.trim()) }
        notes?.takeIf { it.isNotBlank() }?.let { put("notes", it.trim()) }
    }

internal fun JSONObject.toIncubationEggDetail(): IncubationEggDetailPayload {
    // Accepts either {"egg": {...}, "logs": [...]} or a bare egg object. A missing logs array
    // yields no logs.
    val eggJson = optJSONObject("egg") ?: this
    val logsJson = optJSONArray("logs") ?: JSONArray()
    return IncubationEggDetailPayload(
        egg = eggJson.toIncubationEgg(),
        logs = buildList {
            for (index in 0 until logsJson.length()) {
                // The continue inside add's argument skips entries that are not objects before add
                // runs.
                add(logsJson.optJSONObject(index)?.toIncubationLogItem() ?: continue)
            }
        },
    )
}

/**
 * Both is_candling and candling are read and kept separately.
 */
private fun JSONObject.toIncubationLogItem(): IncubationLogItem =
    IncubationLogItem(
        id = optInt("id"),
        logDate = optNullableString("log_date"),
        temperatureC = optNullableDouble("temperature_c"),
        humidityPct = optNullableDouble("humidity_pct"),
        notes = optNullableString("notes"),
        isCandling = optNullableBoolean("is_candling"),
        candling = optNullableBoolean("candling"),
    )

internal fun JSONObject.toIncubationCalendar(): IncubationCalendarPayload {
    // A missing calendar object yields no entries and no day keys.
    val calendarJson = optJSONObject("calendar") ?: JSONObject()
    // Entries keep their full keys, while the day keys below keep only the first ten characters.
    val rawEntries = calendarJson.toIncubationCalendarEntries()
    // Day keys are the leading yyyy-MM-dd part of each calendar key.
    val dayKeys = calendarJson.keys().asSequence()
        .filter { it != "candling_dates" && it != "turning_dates" }
        .mapNotNull { key -> key.take(10).takeIf { it.length == 10 } }
        .toSet()
    // A top-level candling_dates array wins over the one inside calendar. Both go through
    // toStringSet, which keeps the first ten characters.
    val candlingDates = optJSONArray("candling_dates")?.toStringSet()
        ?: calendarJson.optJSONArray("candling_dates")?.toStringSet()
        ?: emptySet()
    // Same precedence as the candling dates.
    val turningDates = optJSONArray("turning_dates")?.toStringSet()
        ?: calendarJson.optJSONArray("turning_dates")?.toStringSet()
        ?: emptySet()
    return IncubationCalendarPayload(
        calendar = rawEntries,
        calendarDates = dayKeys,
        candlingDates = candlingDates,
        turningDates = turningDates,
    )
}

/**
 * The two date-list keys are excluded. An array value becomes an entry with only stringListValue.
 * An object value becomes an entry with readings, notes and advice. Any other value, such as a
 * string or number, is dropped.
 */
private fun JSONObject.toIncubationCalendarEntries(): Map<String, IncubationCalendarEntry> =
    keys().asSequence()
        .filter { it != "candling_dates" && it != "turning_dates" }
        .mapNotNull { key ->
            optJSONArray(key)?.let { logs ->
                return@mapNotNull key to IncubationCalendarEntry(
                    temperatureC = null,
                    humidityPct = null,
                    notes = null,
                    advice = null,
                    stringListValue = logs.toStringList(),
                )
            }
            // Reached only when the value was not an array, because the let above returns from the
            // lambda.
            val item = optJSONObject(key) ?: return@mapNotNull null
            key to IncubationCalendarEntry(
                temperatureC = item.optNullableDouble("temperature_c"),
                humidityPct = item.optNullableDouble("humidity_pct"),
                notes = item.optNullableString("notes"),
                advice = item.optNullableString("advice"),
                stringListValue = null,
            )
        }
        .toMap()

private fun JSONArray.toStringSet(): Set<String> =
    buildSet {
        for (index in 0 until length()) {
            // A value shorter than ten characters is dropped; a longer one is cut to ten.
            optString(index).take(10).takeIf { it.length == 10 }?.let { add(it) }
        }
    }

private fun IncubationLogRequest.toJson(): JSONObject =
    JSONObject().apply {
        // log_date and is_candling are put on every call. The optional readings are left out when
        // null, and notes when blank; notes are trimmed otherwise.
        put("log_date", logDate)
        temperatureC?.let { put("temperature_c", it) }
        humidityPct?.let { put("humidity_pct", it) }
        notes?.takeIf { it.isNotBlank() }?.let { put("notes", it.trim()) }
        put("is_candling", isCandling)
    }

internal fun JSONObject.toIncubationAdvice(): IncubationAdvicePayload {
    val rangesJson = optJSONObject("ranges")
    val ranges = rangesJson?.toIncubationAdviceRanges()
    // turning_required and candling_required are kept as given and also serve as fallbacks for
    // should_turn and should_candle.
    val turningRequired = optNullableBoolean("turning_required")
    val candlingRequired = optNullableBoolean("candling_required")
    // temperatureRange and humidityRange repeat parts of ranges for direct access.
    return IncubationAdvicePayload(
        dayIndex = optNullableInt("day_index"),
        ranges = ranges,
        turningRequired = turningRequired,
        candlingRequired = candlingRequired,
        temperatureRange = ranges?.temperatureC,
        humidityRange = ranges?.humidityPct,
        shouldTurn = optNullableBoolean("should_turn") ?: turningRequired,
        shouldCandle = optNullableBoolean("should_candle") ?: candlingRequired,
        tips = optJSONArray("tips").toStringList(),
    )
}

/**
 * Each range is null when its object is missing.
 */
private fun JSONObject.toIncubationAdviceRanges(): IncubationAdviceRanges =
    IncubationAdviceRanges(
        temperatureC = optJSONObject("temperature_c")?.toIncubationRange(),
        humidityPct = optJSONObject("humidity_pct")?.toIncubationRange(),
    )

/**
 * low, high and target may each be absent on their own.
 */
private fun JSONObject.toIncubationRange(): IncubationRange =
    IncubationRange(
        low = optNullableDouble("low"),
        high = optNullableDouble("high"),
        target = optNullableDouble("target"),
    )

/**
 * Used for an egg's nested species; a missing name gets a fixed fallback.
 */
private fun JSONObject.toParrotSpeciesOption(): ParrotSpeciesOption =
    ParrotSpeciesOption(
        id = optInt("id"),
        name = optNullableString("name") ?: "未命名品种",
        careLevel = optNullableString("care_level"),
        plumageJson = optNullableString("plumage_json"),
    )

internal fun JSONObject.toShopProductsResult(): ShopProductsResult {
    // Products come from products or a top-level array.
    val items = optJSONArray("products") ?: optJSONArray("_array") ?: JSONArray()
    return ShopProductsResult(
        hasConfiguredProduct = optBoolean("has_configured_product", false),
        products = buildList {
            for (index in 0 until items.length()) {
                add(items.optJSONObject(index)?.toSupplyProduct() ?: continue)
            }
        },
    )
}

/**
 * id falls back to productId, then to "". miniProgramPath and miniProgramPathOverride both read miniProgramPath.
 */
private fun JSONObject.toSupplyProduct(): SupplyProduct =
    SupplyProduct(
        id = optNullableString("id") ?: optNullableString("productId").orEmpty(),
        title = optNullableString("title") ?: "用品",
        desc = optNullableString("desc"),
        displayDesc = optNullableString("displayDesc"),
        price = optNullableString("price"),
        displayPrice = optNullableString("displayPrice"),
        tag = optNullableString("tag"),
        icon = optNullableString("icon"),
        theme = optNullableString("theme"),
        productId = optNullableString("productId"),
        miniProgramUserName = optNullableString("miniProgramUserName"),
        storeAppId = optNullableString("storeAppId"),
        miniProgramPath = optNullableString("miniProgramPath"),
        miniProgramPathOverride = optNullableString("miniProgramPath"),
        productPath = optNullableString("productPath"),
        promotionLink = optNullableString("promotionLink"),
    )

internal fun JSONObject.toTodayChecklistItems(): List<TodayChecklistItem> {
    val payloads = optJSONArray("items") ?: optJSONArray("_array") ?: JSONArray()
    return buildList {
        for (index in 0 until payloads.length()) {
            val item = payloads.optJSONObject(index) ?: continue
            // Items without a key are skipped, and a missing title shows the key.
            val key = item.optNullableString("key") ?: continue
            val title = item.optNullableString("title") ?: key
            // completed defaults to false.
            val completed = item.optBoolean("completed", false)
            val actionJson = item.optJSONObject("action")
            // actionType reads the action object's type a second time, so it equals action?.type.
            add(
                TodayChecklistItem(
                    key = key,
                    title = title,
                    completed = completed,
                    action = actionJson?.toTodayChecklistAction(),
                    actionType = item.optJSONObject("action")?.optNullableString("type"),
                ),
            )
        }
    }
}

/**
 * record_id must be positive; a missing or zero id becomes null.
 */
private fun JSONObject.toTodayChecklistAction(): TodayChecklistAction =
    TodayChecklistAction(
        type = optNullableString("type"),
        recordID = optInt("record_id").takeIf { it > 0 },
    )

internal fun JSONObject.toFeedbackMineItems(): List<FeedbackMineItem> {
    // A top-level array is preferred, then items.
    val payloads = optJSONArray("_array") ?: optJSONArray("items") ?: JSONArray()
    return buildList {
        for (index in 0 until payloads.length()) {
            add(payloads.optJSONObject(index)?.toFeedbackMineItem() ?: continue)
        }
    }
}

/**
 * content defaults to empty text; image URLs and replies default to empty lists.
 */
private fun JSONObject.toFeedbackMineItem(): FeedbackMineItem =
    FeedbackMineItem(
        id = optInt("id"),
        content = optNullableString("content").orEmpty(),
        contact = optNullableString("contact"),
        createdAt = optNullableString("created_at"),
        imageUrls = optJSONArray("image_urls").toStringList(),
        replies = optJSONArray("replies").toFeedbackReplies(),
    )

private fun JSONArray?.toFeedbackReplies(): List<FeedbackReplyItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // A reply id may be text or a number, and optNullableString turns a number into its
            // text. With no id at all, the id is the text of optInt's 0.
            add(
                FeedbackReplyItem(
                    id = item.optNullableString("id") ?: item.optInt("id").toString(),
                    content = item.optNullableString("content").orEmpty(),
                    createdAt = item.optNullableString("created_at"),
                ),
            )
        }
    }
}

/**
 * Wraps only the sections list.
 */
internal fun JSONObject.toCareGuidePayload(): CareGuidePayload =
    CareGuidePayload(
        sections = optJSONArray("sections").toCareGuideSections(),
    )

private fun JSONArray?.toCareGuideSections(): List<CareGuideSection> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            // Sections with blank titles are removed after building, together with their items.
            val item = optJSONObject(index) ?: continue
            add(
                CareGuideSection(
                    title = item.optNullableString("title").orEmpty(),
                    items = item.optJSONArray("items").toCareGuideItems(),
                ),
            )
        }
    }.filter { it.title.isNotBlank() }
}

private fun JSONArray?.toCareGuideItems(): List<CareGuideItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // Three spellings of the icon URL key are tried in order, and items with blank text
            // are removed.
            add(
                CareGuideItem(
                    text = item.optNullableString("text").orEmpty(),
                    emoji = item.optNullableString("emoji"),
                    iconUrl = item.optNullableString("iconURL")
                        ?: item.optNullableString("iconUrl")
                        ?: item.optNullableString("icon_url"),
                ),
            )
        }
    }.filter { it.text.isNotBlank() }
}

internal fun JSONObject.toSmartCareAdvicePayload(): SmartCareAdvicePayload {
    val items = optJSONArray("items") ?: JSONArray()
    return SmartCareAdvicePayload(
        items = buildList {
            for (index in 0 until items.length()) {
                val item = items.optJSONObject(index) ?: continue
                // Each parrot's id stays nullable, and names default to empty text.
                add(
                    SmartCareAdviceItem(
                        parrotId = item.optNullableInt("parrot_id"),
                        parrotName = item.optNullableString("parrot_name").orEmpty(),
                        speciesName = item.optNullableString("species_name").orEmpty(),
                        advice = item.optJSONArray("advice").toSmartCareSuggestions(),
                    ),
                )
            }
        },
    )
}

private fun JSONArray?.toSmartCareSuggestions(): List<SmartCareSuggestion> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // A missing category becomes health, and empty suggestions are removed.
            add(
                SmartCareSuggestion(
                    category = item.optNullableString("category") ?: "health",
                    suggestion = item.optNullableString("suggestion").orEmpty(),
                ),
            )
        }
    }.filter { it.suggestion.isNotBlank() }
}

/**
 * A missing id reads as 0. The thumbnail fields come from avatar_thumb and photo_thumb.
 */
internal fun JSONObject.toParrotSummary(): ParrotSummary =
    ParrotSummary(
        id = optInt("id"),
        name = optNullableString("name") ?: "未命名鹦鹉",
        healthStatus = optNullableString("health_status"),
        currentHealthStatus = optNullableString("current_health_status"),
        avatarUrl = optNullableString("avatar_url"),
        photoUrl = optNullableString("photo_url"),
        avatarThumbUrl = optNullableString("avatar_thumb"),
        photoThumbUrl = optNullableString("photo_thumb"),
        gender = optNullableString("gender"),
        speciesName = optNullableString("species_name"),
        ageDisplay = optNullableString("age_display"),
        birthDate = optNullableString("birth_date"),
        weight = optNullableDouble("weight"),
        weightDisplay = optNullableString("weight_display"),
        parrotNumber = optNullableString("parrot_number"),
        ringNumber = optNullableString("ring_number"),
        acquisitionDate = optNullableString("acquisition_date"),
        createdAt = optNullableString("created_at"),
        lastFeed = optNullableString("last_feed"),
        ownerName = optNullableString("owner_name"),
        keeperName = optNullableString("keeper_name"),
    )

internal fun JSONObject.toParrotDetail(): ParrotDetail {
    // referenceWeight is read from the nested species object's reference_weight_g, not from the
    // parrot itself.
    val species = optJSONObject("species")
    return ParrotDetail(
        id = optInt("id"),
        name = optNullableString("name") ?: "未命名鹦鹉",
        healthStatus = optNullableString("health_status"),
        currentHealthStatus = optNullableString("current_health_status"),
        avatarUrl = optNullableString("avatar_url"),
        photoUrl = optNullableString("photo_url"),
        avatarThumbUrl = optNullableString("avatar_thumb"),
        photoThumbUrl = optNullableString("photo_thumb"),
        gender = optNullableString("gender"),
        speciesName = optNullableString("species_name"),
        birthDate = optNullableString("birth_date"),
        acquisitionDate = optNullableString("acquisition_date"),
        createdAt = optNullableString("created_at"),
        weight = optNullableDouble("weight"),
        referenceWeight = species?.optNullableDouble("reference_weight_g"),
        ringNumber = optNullableString("ring_number"),
        color = optNullableString("color"),
        notes = optNullableString("notes"),
        ownerName = optNullableString("owner_name"),
        birthPlace = optNullableString("birth_place"),
        birthPlaceDisplay = optNullableString("birth_place_display"),
    )
}

/**
 * Each of the three periods is converted on its own.
 */
internal fun JSONObject.toParrotStatistics(): ParrotStatistics =
    ParrotStatistics(
        today = optJSONObject("today").toPeriodStat(),
        week = optJSONObject("week").toPeriodStat(),
        month = optJSONObject("month").toPeriodStat(),
    )

/**
 * A missing period reads as PeriodStat.Empty. Missing counts inside a period read as 0.
 */
private fun JSONObject?.toPeriodStat(): PeriodStat {
    if (this == null) return PeriodStat.Empty
    return PeriodStat(
        feeding = optInt("feeding", 0),
        health = optInt("health", 0),
        cleaning = optInt("cleaning", 0),
        total = optInt("total", 0),
    )
}

internal fun JSONArray?.toParrotRecords(): List<ParrotRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            // Entries that are not objects are skipped.
            val record = optJSONObject(index)?.toParrotRecord() ?: continue
            add(record)
        }
    }
}

private fun JSONObject.toParrotRecord(): ParrotRecord {
    // The record's fields live under data; a missing data object reads as empty.
    val data = optJSONObject("data") ?: JSONObject()
    val recordData = data.toParrotRecordData()
    // Positional arguments: several values are copied out of recordData besides passing recordData
    // itself. The time prefers the top-level time, then data's feeding_time, record_time and
    // created_at, else empty text.
    return ParrotRecord(
        optInt("id"),
        optNullableString("type") ?: "record",
        optNullableString("time") ?: recordData.feedingTime ?: data.optNullableString("record_time") ?: data.optNullableString("created_at") ?: "",
        recordData,
        recordData.notes,
        recordData.weight,
        recordData.amount,
        recordData.amountUnit,
        recordData.healthStatus,
        recordData.recordType,
        recordData.summaryTitle,
        recordData.feedTypeName,
        recordData.summaryItems,
    )
}

/**
 * Reads the fields of the data object; summary_items drops blank strings.
 */
private fun JSONObject.toParrotRecordData(): ParrotRecordData =
    ParrotRecordData(
        notes = optNullableString("notes"),
        weight = optNullableDouble("weight"),
        amount = optNullableDouble("amount"),
        amountUnit = optNullableString("amount_unit"),
        feedingTime = optNullableString("feeding_time"),
        healthStatus = optNullableString("health_status"),
        recordType = optNullableString("record_type"),
        summaryTitle = optNullableString("summary_title"),
        feedTypeName = optNullableString("feed_type_name"),
        summaryItems = optJSONArray("summary_items").toStringList(),
    )

private fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            // optString turns non-string entries into text. Blank strings are removed after
            // collecting.
            add(optString(index))
        }
    }.filter { it.isNotBlank() }
}

internal fun JSONArray?.toFeedTypes(): List<FeedTypeItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // A missing name falls back to a fixed text; is_custom stays nullable.
            add(
                FeedTypeItem(
                    id = item.optInt("id"),
                    name = item.optNullableString("name") ?: "未命名食物",
                    type = item.optNullableString("type"),
                    unit = item.optNullableString("unit"),
                    isCustom = item.optNullableBoolean("is_custom"),
                ),
            )
        }
    }
}

internal fun JSONArray?.toTransactionCategories(): List<TransactionCategoryItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // A missing name becomes other, a missing type expense, and a missing is_custom false.
            add(
                TransactionCategoryItem(
                    id = item.optInt("id"),
                    name = item.optNullableString("name") ?: "other",
                    type = item.optNullableString("type") ?: "expense",
                    icon = item.optNullableString("icon"),
                    isCustom = item.optBoolean("is_custom", false),
                ),
            )
        }
    }
}

/**
 * The same field mapping as toParrotSpeciesOption, applied to each object entry of the array.
 */
internal fun JSONArray.toSpeciesList(): List<ParrotSpeciesOption> =
    buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            add(
                ParrotSpeciesOption(
                    id = item.optInt("id"),
                    name = item.optNullableString("name") ?: "未命名品种",
                    careLevel = item.optNullableString("care_level"),
                    plumageJson = item.optNullableString("plumage_json"),
                ),
            )
        }
    }

internal fun JSONArray?.toMarketPriceItems(): List<MarketPriceItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toMarketPriceItem() ?: continue
            add(item)
        }
    }
}

/**
 * Snake_case keys are tried before camelCase. A missing id becomes 0 and a missing price 0.0.
 */
private fun JSONObject.toMarketPriceItem(): MarketPriceItem =
    MarketPriceItem(
        id = optNullableInt("id") ?: 0,
        species = optNullableString("species").orEmpty(),
        colorName = optNullableString("color_name") ?: optNullableString("colorName").orEmpty(),
        gender = optNullableString("gender"),
        currency = optNullableString("currency"),
        referencePrice = optNullableDouble("reference_price") ?: optNullableDouble("referencePrice") ?: 0.0,
        updatedAt = optNullableString("updated_at"),
        source = optNullableString("source"),
    )

internal fun JSONArray.toPairingRecords(): List<PairingRecordItem> =
    buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toPairingRecord() ?: continue
            add(item)
        }
    }

/**
 * The reverse order of toMarketPriceItem: camelCase keys first, snake_case second. A split list
 * switches to the snake_case key only when the camelCase list is empty after blanks are dropped.
 */
private fun JSONObject.toPairingRecord(): PairingRecordItem =
    PairingRecordItem(
        id = optInt("id"),
        species = optNullableString("species").orEmpty(),
        motherColor = optNullableString("motherColor") ?: optNullableString("mother_color"),
        fatherColor = optNullableString("fatherColor") ?: optNullableString("father_color"),
        motherSplits = optJSONArray("motherSplits").toStringList().ifEmpty { optJSONArray("mother_splits").toStringList() },
        fatherSplits = optJSONArray("fatherSplits").toStringList().ifEmpty { optJSONArray("father_splits").toStringList() },
        results = optJSONArray("results").toPairingResults(),
        expectedAveragePrice = optNullableDouble("expectedAveragePrice") ?: optNullableDouble("expected_average_price"),
        createdAt = optNullableLong("createdAt") ?: optNullableLong("created_at"),
    )

private fun JSONArray?.toPairingResults(): List<PairingResultPayload> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // label falls back to name, and entries with neither are removed. prob defaults to
            // 0.0.
            add(
                PairingResultPayload(
                    label = item.optNullableString("label") ?: item.optNullableString("name").orEmpty(),
                    prob = item.optNullableDouble("prob") ?: 0.0,
                    geneSummary = item.optNullableString("gene_summary"),
                    marketNote = item.optNullableString("market_note"),
                ),
            )
        }
    }.filter { it.label.isNotBlank() }
}

/**
 * results, male and female are parsed the same way; any missing array becomes empty.
 */
private fun JSONObject.toPairingCalculation(): PairingCalculationPayload =
    PairingCalculationPayload(
        results = optJSONArray("results").toPairingResults(),
        male = optJSONArray("male").toPairingResults(),
        female = optJSONArray("female").toPairingResults(),
        notice = optNullableString("notice"),
        scope = optNullableString("scope"),
    )

private fun CreatePairingRequest.toJson(): JSONObject {
    val json = JSONObject()
        .put("species", species)
        .put("mother_color", motherColor)
        .put("father_color", fatherColor)
        .put("mother_splits", JSONArray(motherSplits))
        .put("father_splits", JSONArray(fatherSplits))
        .put("expected_average_price", expectedAveragePrice)
    // Each result is reduced to label and prob; no other result field is sent.
    val resultsJson = JSONArray()
    for (result in results) {
        resultsJson.put(JSONObject().put("label", result.label).put("prob", result.prob))
    }
    // results is always present, as an empty array when there are none.
    return json.put("results", resultsJson)
}

/**
 * base_url is used unless blank, then baseURL. The other fields try snake_case first.
 */
internal fun JSONObject.toHomeAssistantConfig(): HomeAssistantConfigPayload =
    HomeAssistantConfigPayload(
        baseUrl = optNullableString("base_url").orEmpty().ifBlank { optNullableString("baseURL").orEmpty() },
        accessToken = optNullableString("access_token") ?: optNullableString("accessToken"),
        hasToken = optNullableBoolean("has_token") ?: optNullableBoolean("hasToken"),
        isConfigured = optNullableBoolean("is_configured") ?: optNullableBoolean("isConfigured"),
    )

/**
 * Entries whose entity id ends up blank are removed.
 */
internal fun JSONArray.toHomeAssistantDevices(): List<HomeAssistantDevice> =
    buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toHomeAssistantDevice() ?: continue
            add(item)
        }
    }.filter { it.entityId.isNotBlank() }

/**
 * The name falls back to entity_id only, not entityID. The device type defaults to sensor.
 */
private fun JSONObject.toHomeAssistantDevice(): HomeAssistantDevice =
    HomeAssistantDevice(
        entityId = optNullableString("entity_id").orEmpty().ifBlank { optNullableString("entityID").orEmpty() },
        name = optNullableString("name") ?: optNullableString("entity_id") ?: "未命名设备",
        deviceType = optNullableString("device_type") ?: optNullableString("deviceType") ?: "sensor",
        icon = optNullableString("icon"),
    )

/**
 * icon is trimmed, and left out when null or blank. The other three keys are written on every
 * call.
 */
private fun HomeAssistantDevice.toJson(): JSONObject =
    JSONObject()
        .put("entity_id", entityId)
        .put("name", name)
        .put("device_type", deviceType)
        .also { json ->
            icon?.takeIf { it.isNotBlank() }?.let { json.put("icon", it.trim()) }
        }

/**
 * Blank entity ids are removed, as with devices.
 */
internal fun JSONArray.toHomeAssistantStates(): List<HomeAssistantState> =
    buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toHomeAssistantState() ?: continue
            add(item)
        }
    }.filter { it.entityId.isNotBlank() }

private fun JSONObject.toHomeAssistantState(): HomeAssistantState {
    val attributes = optJSONObject("attributes")?.toHomeAssistantAttributes()
    val entityId = optNullableString("entity_id").orEmpty().ifBlank { optNullableString("entityID").orEmpty() }
    // A top-level name wins over the attributes' friendly_name. friendlyName, unit and temperature
    // are copied up from the attributes for direct access.
    return HomeAssistantState(
        entityId = entityId,
        name = optNullableString("name") ?: attributes?.friendlyName,
        state = optNullableString("state"),
        attributes = attributes,
        friendlyName = attributes?.friendlyName,
        unitOfMeasurement = attributes?.unitOfMeasurement,
        currentTemperature = attributes?.currentTemperature,
        icon = optNullableString("icon"),
        error = optNullableBoolean("error"),
    )
}

/**
 * current_temperature goes through optDisplayString, so 21.0 becomes "21" and 21.5 stays "21.5".
 */
private fun JSONObject.toHomeAssistantAttributes(): HomeAssistantAttributes =
    HomeAssistantAttributes(
        friendlyName = optNullableString("friendly_name"),
        unitOfMeasurement = optNullableString("unit_of_measurement"),
        currentTemperature = optDisplayString("current_temperature"),
    )

/**
 * min and max are nullable; points come from the points array.
 */
internal fun JSONObject.toHomeAssistantHistoryPayload(): HomeAssistantHistoryPayload =
    HomeAssistantHistoryPayload(
        points = optJSONArray("points").toHomeAssistantHistoryPoints(),
        min = optNullableDouble("min"),
        max = optNullableDouble("max"),
    )

private fun JSONArray?.toHomeAssistantHistoryPoints(): List<HomeAssistantHistoryPoint> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // Points without a numeric v, including a non-numeric string, are skipped. t stays
            // nullable.
            val value = item.optNullableDouble("v") ?: continue
            add(
                HomeAssistantHistoryPoint(
                    t = item.optNullableString("t"),
                    v = value,
                ),
            )
        }
    }
}

/**
 * Each of the four record arrays is converted with its own type; missing arrays give empty lists.
 */
internal fun JSONObject.toRecentRecords(): RecentRecordsPayload =
    RecentRecordsPayload(
        feeding = optJSONArray("feeding").toRecentRecords("feeding"),
        health = optJSONArray("health").toRecentRecords("health"),
        cleaning = optJSONArray("cleaning").toRecentRecords("cleaning"),
        breeding = optJSONArray("breeding").toRecentRecords("breeding"),
    )

/**
 * health_status becomes a name-to-count map, and today's feeding count is read from today_records.
 * Missing numbers become 0 or 0.0.
 */
internal fun JSONObject.toStatisticsOverview(): StatisticsOverviewPayload =
    StatisticsOverviewPayload(
        totalParrots = optNullableInt("total_parrots") ?: 0,
        healthStatus = optJSONObject("health_status").toIntMap(),
        todayFeeding = optJSONObject("today_records")?.optNullableInt("feeding") ?: 0,
        avgWeight = optNullableDouble("avg_weight") ?: 0.0,
        monthlyExpense = optNullableDouble("monthly_expense") ?: 0.0,
        monthlyIncome = optNullableDouble("monthly_income") ?: 0.0,
    )

/**
 * Values that are neither numbers nor numeric strings count as 0.
 */
private fun JSONObject?.toIntMap(): Map<String, Int> {
    if (this == null) return emptyMap()
    val result = linkedMapOf<String, Int>()
    keys().forEach { key ->
        result[key] = optNullableInt(key) ?: 0
    }
    return result
}

internal fun JSONObject.toStatisticsWeightTrends(): StatisticsWeightTrendsPayload =
    StatisticsWeightTrendsPayload(
        series = optJSONArray("series").toStatisticsWeightSeries(),
    )

private fun JSONArray?.toStatisticsWeightSeries(): List<StatisticsWeightSeries> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // Series without a positive parrot_id are removed. The reference weight comes from
            // species_ref_weight_g.
            add(
                StatisticsWeightSeries(
                    parrotID = item.optNullableInt("parrot_id") ?: 0,
                    parrotName = item.optNullableString("parrot_name") ?: "未命名鹦鹉",
                    speciesName = item.optNullableString("species_name"),
                    referenceWeight = item.optNullableDouble("species_ref_weight_g"),
                    points = item.optJSONArray("points").toStatisticsWeightPoints(),
                ),
            )
        }
    }.filter { it.parrotID > 0 }
}

private fun JSONArray?.toStatisticsWeightPoints(): List<StatisticsWeightPoint> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // A point needs a date and a weight above 0; a missing weight reads as 0.0 and is
            // removed.
            add(
                StatisticsWeightPoint(
                    date = item.optNullableString("date").orEmpty(),
                    weight = item.optNullableDouble("weight") ?: 0.0,
                ),
            )
        }
    }.filter { it.date.isNotBlank() && it.weight > 0 }
}

internal fun JSONObject.toStatisticsExpenseAnalysis(): StatisticsExpenseAnalysisPayload =
    StatisticsExpenseAnalysisPayload(
        categoryExpenses = optJSONArray("category_expenses").toStatisticsExpenseCategories(),
    )

private fun JSONArray?.toStatisticsExpenseCategories(): List<StatisticsExpenseCategory> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // Categories whose total is not above 0 are removed; a missing name gets a fixed
            // fallback.
            add(
                StatisticsExpenseCategory(
                    category = item.optNullableString("category") ?: "其他",
                    totalAmount = item.optNullableDouble("total_amount") ?: 0.0,
                ),
            )
        }
    }.filter { it.totalAmount > 0 }
}

internal fun JSONArray?.toStatisticsFoodPreferenceItems(): List<StatisticsFoodPreferenceItem> {
    if (this == null) return emptyList()
    // Count records per food name, then keep the six most frequent.
    val grouped = linkedMapOf<String, Int>()
    for (index in 0 until length()) {
        val item = optJSONObject(index) ?: continue
        // The nested feed_type name wins over feed_type_name. Records with neither are counted
        // under a fixed other-name.
        val name = item.optJSONObject("feed_type")?.optNullableString("name")
            ?: item.optNullableString("feed_type_name")
            ?: "其他"
        val normalized = name.ifBlank { "其他" }
        // Blank names fall into the same fixed other-name.
        grouped[normalized] = (grouped[normalized] ?: 0) + 1
    }
    // The total counts every record, including names beyond the top six, so the shown percentages
    // can add up to less than 1. Example: A, A, B, C, D, E, F, G gives a total of 8; A is 2/8 =
    // 0.25, and G is cut.
    val total = grouped.values.sum().coerceAtLeast(1)
    // sortedByDescending is stable, so ties keep the order in which names were first seen.
    return grouped.entries
        .sortedByDescending { it.value }
        .take(6)
        .map { entry ->
            StatisticsFoodPreferenceItem(
                name = entry.key,
                count = entry.value,
                percentage = entry.value.toDouble() / total.toDouble(),
            )
        }
}

/**
 * camelCase keys are tried before snake_case; missing totals are 0.0.
 */
internal fun JSONObject.toExpenseSummary(): ExpenseSummaryPayload =
    ExpenseSummaryPayload(
        totalExpense = optNullableDouble("totalExpense") ?: optNullableDouble("total_expense") ?: 0.0,
        totalIncome = optNullableDouble("totalIncome") ?: optNullableDouble("total_income") ?: 0.0,
        netIncome = optNullableDouble("netIncome") ?: optNullableDouble("net_income") ?: 0.0,
    )

/**
 * The paging fields stay nullable.
 */
internal fun JSONObject.toExpenseTransactions(): ExpenseTransactionsPayload =
    ExpenseTransactionsPayload(
        items = optJSONArray("items").toExpenseTransactionItems(),
        total = optNullableInt("total"),
        page = optNullableInt("page"),
        perPage = optNullableInt("per_page"),
        hasNext = optNullableBoolean("has_next"),
    )

internal fun JSONArray?.toExpenseTrendItems(): List<ExpenseTrendItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // Entries with blank dates are removed; missing amounts are 0.0.
            add(
                ExpenseTrendItem(
                    date = item.optNullableString("date").orEmpty(),
                    income = item.optNullableDouble("income") ?: 0.0,
                    expense = item.optNullableDouble("expense") ?: 0.0,
                    net = item.optNullableDouble("net") ?: 0.0,
                ),
            )
        }
    }.filter { it.date.isNotBlank() }
}

private fun JSONArray?.toExpenseTransactionItems(): List<ExpenseTransactionItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toExpenseTransactionItem() ?: continue
            add(item)
        }
    }
}

/**
 * optNullableString turns a numeric id into its text, so 42 yields "42". The prefixed form applies
 * only when id is absent, null or blank, giving expense_0. date falls back to expense_date.
 */
internal fun JSONObject.toExpenseTransactionItem(): ExpenseTransactionItem =
    ExpenseTransactionItem(
        id = optNullableString("id") ?: "expense_${optInt("id")}",
        type = optNullableString("type") ?: "支出",
        originalType = optNullableString("originalType") ?: optNullableString("original_type"),
        category = optNullableString("category") ?: "other",
        categoryText = optNullableString("category_text"),
        amount = optNullableDouble("amount") ?: 0.0,
        description = optNullableString("description"),
        date = optNullableString("date") ?: optNullableString("expense_date"),
        createdAt = optNullableString("created_at"),
        parrotID = optNullableInt("parrot_id"),
        parrotName = optNullableString("parrot_name"),
        parrotNumber = optNullableString("parrot_number"),
        ringNumber = optNullableString("ring_number"),
    )

private fun JSONArray?.toRecentRecords(type: String): List<RecentRecordSummary> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index)?.toRecentRecord(type) ?: continue
            add(item)
        }
    }
}

internal fun JSONObject.toRecentRecord(type: String): RecentRecordSummary {
    // Breeding pair names come from nested objects first, then from flat name fields.
    val maleName = optJSONObject("male_parrot")?.optNullableString("name") ?: optNullableString("male_parrot_name")
    val femaleName = optJSONObject("female_parrot")?.optNullableString("name") ?: optNullableString("female_parrot_name")
    // Joined with " × " only when at least one name exists. Example: male A and female B give "A ×
    // B"; a female alone gives just her name.
    val pairTitle = listOfNotNull(maleName, femaleName)
        .takeIf { it.isNotEmpty() }
        ?.joinToString(" × ")
    // The parrot title prefers a nested parrot, then parrot_name, then the pair, then a fixed
    // text.
    val parrotTitle = optJSONObject("parrot")?.optNullableString("name")
        ?: optNullableString("parrot_name")
        ?: pairTitle
        ?: "鹦鹉"
    // Only health and cleaning take their title from the record; feeding and breeding have fixed
    // titles.
    val title = when (type) {
        "health" -> optNullableString("summary_title") ?: "健康记录"
        "feeding" -> "喂食记录"
        "breeding" -> "繁殖记录"
        "cleaning" -> optNullableString("cleaning_type_text") ?: "清洁记录"
        else -> "照护记录"
    }
    // The detail parts are joined with " · ". A blank result falls back to a text per type, and
    // finally to a general text. Example: record_type checkup, health_status healthy and weight
    // 45.0 give "体检 · 健康 · 体重 45g".
    val detail = when (type) {
        "health" -> listOfNotNull(
            optNullableString("record_type")?.let { healthRecordTypeText(it) },
            (optNullableString("health_status_text") ?: optNullableString("health_status"))?.let { healthStatusLabel(it) },
            optNullableDouble("weight")?.let { "体重 ${trimRecordDouble(it)}g" },
        ).joinToString(" · ").ifBlank { "健康状态" }
        "feeding" -> {
            // The feed name comes from feed_type, then feed_type_name, then a fixed text. The
            // amount is added with its unit, so 12.5 with unit g gives a second part, 12.5g.
            val feedName = optJSONObject("feed_type")?.optNullableString("name")
                ?: optNullableString("feed_type_name")
                ?: "食物"
            val amount = optNullableDouble("amount")?.let { trimRecordDouble(it) }
            val unit = optNullableString("amount_unit").orEmpty()
            listOfNotNull(feedName, amount?.let { "$it$unit" }).joinToString(" · ")
        }
        "breeding" -> listOfNotNull(
            optNullableInt("egg_count")?.let { "${it}枚蛋" },
            optNullableInt("chick_count")?.let { "${it}只幼鸟" },
        ).joinToString(" · ").ifBlank { "繁殖进展" }
        "cleaning" -> optNullableString("description") ?: optNullableString("notes") ?: "清洁护理"
        else -> optNullableString("notes") ?: "照护记录"
    }.ifBlank { "暂无详情" }
    // The subtitle joins the parrot title and the detail with " · ". time takes the first present
    // of six date fields.
    return RecentRecordSummary(
        id = optInt("id"),
        type = type,
        title = title,
        subtitle = "$parrotTitle · $detail",
        time = optNullableString("feeding_time")
            ?: optNullableString("record_date")
            ?: optNullableString("cleaning_time")
            ?: optNullableString("mating_date")
            ?: optNullableString("record_time")
            ?: optNullableString("created_at")
            ?: "",
        amount = optNullableDouble("amount"),
        amountUnit = optNullableString("amount_unit") ?: optJSONObject("feed_type")?.optNullableString("unit"),
        healthStatus = optNullableString("health_status_text") ?: optNullableString("health_status"),
        eggCount = optNullableInt("egg_count"),
        chickCount = optNullableInt("chick_count"),
        completedDate = optNullableString("completed_date"),
        matingDate = optNullableString("mating_date"),
        eggLayingDate = optNullableString("egg_laying_date"),
        hatchingDate = optNullableString("hatching_date"),
        expectedNestRemovalDate = optNullableString("expected_nest_removal_date"),
        nestRemovalReminderText = optNullableString("nest_removal_reminder_text"),
        nestRemovalCompletedDate = optNullableString("nest_removal_completed_date"),
    )
}

private fun JSONArray?.toTypedRecordItems(type: String): List<ParrotTypedRecordItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            add(optJSONObject(index)?.toTypedRecordItem(type) ?: continue)
        }
    }
}

/**
 * per_page and has_next also accept camelCase spellings.
 */
internal fun JSONObject.toTypedRecordsPage(type: String): TypedRecordsPagePayload =
    TypedRecordsPagePayload(
        items = optJSONArray("items").toTypedRecordItems(type),
        total = optNullableInt("total"),
        page = optNullableInt("page"),
        perPage = optNullableInt("per_page") ?: optNullableInt("perPage"),
        hasNext = optNullableBoolean("has_next") ?: optNullableBoolean("hasNext"),
    )

/**
 * Builds a list line for the record pages. Unlike toRecentRecord, the title carries the detail and
 * the subtitle carries the notes.
 */
internal fun JSONObject.toTypedRecordItem(type: String): ParrotTypedRecordItem {
    val feedType = optJSONObject("feed_type")
    val parrot = optJSONObject("parrot")
    val maleParrot = optJSONObject("male_parrot")
    val femaleParrot = optJSONObject("female_parrot")
    // time stays null when none of the six fields is present.
    val time = optNullableString("feeding_time")
        ?: optNullableString("record_date")
        ?: optNullableString("cleaning_time")
        ?: optNullableString("mating_date")
        ?: optNullableString("record_time")
        ?: optNullableString("created_at")

    // Health uses summary_title if present, otherwise the same parts as toRecentRecord's health
    // detail, otherwise description, otherwise a fixed text.
    val title = when (type) {
        "health" -> optNullableString("summary_title")
            ?: listOfNotNull(
                optNullableString("record_type")?.let { healthRecordTypeText(it) },
                (optNullableString("health_status_text") ?: optNullableString("health_status"))?.let { healthStatusLabel(it) },
                optNullableDouble("weight")?.let { "体重 ${trimRecordDouble(it)}g" },
            ).joinToString(" · ").ifBlank { optNullableString("description") ?: "健康记录" }
        "feeding" -> {
            // Feeding shows the food name, the amount with its unit (amount_unit, then the feed
            // type's unit, then g), then the summary items. Example: name Millet and amount 10.0
            // without a unit give "Millet · 10g".
            val foodName = feedType?.optNullableString("name") ?: optNullableString("feed_type_name")
            val amount = optNullableDouble("amount")?.let { value ->
                "${trimRecordDouble(value)}${optNullableString("amount_unit") ?: feedType?.optNullableString("unit") ?: "g"}"
            }
            val summaryItems = optJSONArray("summary_items").toStringList()
            (listOfNotNull(foodName, amount) + summaryItems)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
                .ifBlank { "喂食记录" }
        }
        "breeding" -> {
            val maleName = maleParrot?.optNullableString("name") ?: optNullableString("male_parrot_name")
            val femaleName = femaleParrot?.optNullableString("name") ?: optNullableString("female_parrot_name")
            // The pair label appears only when both names are non-blank, unlike toRecentRecord,
            // which shows a single name on its own.
            listOfNotNull(
                maleName?.takeIf { it.isNotBlank() }?.let { femaleName?.takeIf { female -> female.isNotBlank() }?.let { female -> "$it × $female" } },
                optNullableInt("egg_count")?.let { "${it}枚蛋" },
                optNullableInt("chick_count")?.let { "${it}只幼鸟" },
            ).joinToString(" · ").ifBlank { "繁殖记录" }
        }
        "cleaning" -> optNullableString("cleaning_type_text")
            ?: optNullableString("description")
            ?: optNullableString("notes")
            ?: "清洁记录"
        else -> "照护记录"
    }
    // notes first, then description, then the nested parrot's name.
    val subtitle = optNullableString("notes") ?: optNullableString("description") ?: parrot?.optNullableString("name")
    // Only feeding records get an amount text, formatted as in the title.
    val amountText = if (type == "feeding") {
        optNullableDouble("amount")?.let { value ->
            "${trimRecordDouble(value)}${optNullableString("amount_unit") ?: feedType?.optNullableString("unit") ?: "g"}"
        }
    } else {
        null
    }
    // healthStatusLabel maps a missing status to the healthy label, so every health record gets a
    // status text.
    val subStatus = if (type == "health") {
        healthStatusLabel(optNullableString("health_status_text") ?: optNullableString("health_status"))
    } else {
        null
    }
    // Positional arguments; weight is passed for every type.
    return ParrotTypedRecordItem(
        optInt("id"),
        type,
        time,
        title,
        subtitle,
        amountText,
        subStatus,
        optNullableDouble("weight"),
    )
}

/**
 * Returns raw pairs, which callers URL-encode. The order is page and per_page, then the optional
 * filters.
 */
internal fun recordQuery(
    parrotID: Int?,
    startDate: String?,
    endDate: String?,
    page: Int,
    perPage: Int,
): List<Pair<String, String>> {
    val query = mutableListOf(
        "page" to page.toString(),
        "per_page" to perPage.toString(),
    )
    // Example: recordQuery(7, "", null, 2, 20) yields page=2, per_page=20, parrot_id=7, because
    // the blank start date is dropped.
    parrotID?.let { query.add("parrot_id" to it.toString()) }
    startDate?.takeIf { it.isNotBlank() }?.let { query.add("start_date" to it) }
    endDate?.takeIf { it.isNotBlank() }?.let { query.add("end_date" to it) }
    return query
}

/**
 * Each id prefers the nested object's id over the flat *_id field, and names work the same way.
 */
internal fun JSONObject.toRecordDetail(fallbackType: String): RecordDetailPayload {
    val parrot = optJSONObject("parrot")
    val feedType = optJSONObject("feed_type")
    val createdBy = optJSONObject("created_by")
    val maleParrot = optJSONObject("male_parrot")
    val femaleParrot = optJSONObject("female_parrot")

    // hatchLeadDays defaults to 2 and nestRemovalLeadDays to 0 when absent. recordTime falls back
    // to feeding_time, then cleaning_time. createdBy is parsed as a full user.
    return RecordDetailPayload(
        id = optInt("id"),
        type = optNullableString("type") ?: fallbackType,
        parrotID = parrot?.optNullableInt("id") ?: optNullableInt("parrot_id"),
        feedTypeID = feedType?.optNullableInt("id") ?: optNullableInt("feed_type_id"),
        maleParrotID = maleParrot?.optNullableInt("id") ?: optNullableInt("male_parrot_id"),
        femaleParrotID = femaleParrot?.optNullableInt("id") ?: optNullableInt("female_parrot_id"),
        recordTime = optNullableString("record_time") ?: optNullableString("feeding_time") ?: optNullableString("cleaning_time"),
        recordDate = optNullableString("record_date"),
        createdAt = optNullableString("created_at"),
        updatedAt = optNullableString("updated_at"),
        parrot = parrot?.toRecordParrotRef(),
        parrotName = parrot?.optNullableString("name") ?: optNullableString("parrot_name"),
        feedType = feedType?.toFeedTypeRef(),
        feedTypeName = feedType?.optNullableString("name") ?: optNullableString("feed_type_name"),
        amount = optNullableDouble("amount"),
        amountUnit = optNullableString("amount_unit") ?: feedType?.optNullableString("unit"),
        notes = optNullableString("notes"),
        weight = optNullableDouble("weight"),
        healthStatus = optNullableString("health_status"),
        healthStatusText = optNullableString("health_status_text"),
        description = optNullableString("description"),
        cleaningType = optNullableString("cleaning_type"),
        cleaningTypeText = optNullableString("cleaning_type_text"),
        maleParrot = maleParrot?.toRecordParrotRef(),
        maleParrotName = maleParrot?.optNullableString("name") ?: optNullableString("male_parrot_name"),
        femaleParrot = femaleParrot?.toRecordParrotRef(),
        femaleParrotName = femaleParrot?.optNullableString("name") ?: optNullableString("female_parrot_name"),
        matingDate = optNullableString("mating_date"),
        eggLayingDate = optNullableString("egg_laying_date"),
        eggCount = optNullableInt("egg_count"),
        expectedHatchDate = optNullableString("expected_hatch_date"),
        expectedNestRemovalDate = optNullableString("expected_nest_removal_date"),
        hatchLeadDays = optInt("hatch_lead_days", 2),
        nestRemovalLeadDays = optInt("nest_removal_lead_days", 0),
        hatchReminderText = optNullableString("hatch_reminder_text"),
        nestRemovalReminderText = optNullableString("nest_removal_reminder_text"),
        hatchingDate = optNullableString("hatching_date"),
        chickCount = optNullableInt("chick_count"),
        successRate = optNullableDouble("success_rate"),
        createdBy = createdBy?.toAppUser(),
        createdByUsername = optNullableString("created_by_username") ?: createdBy?.optNullableString("username"),
        createdByNickname = optNullableString("created_by_nickname") ?: createdBy?.optNullableString("nickname"),
        photos = optJSONArray("photos").toStringList(),
        nestRemovalCompletedDate = optNullableString("nest_removal_completed_date"),
        completedDate = optNullableString("completed_date"),
    )
}

/**
 * Every field is nullable, including id.
 */
private fun JSONObject.toRecordParrotRef(): RecordParrotRef =
    RecordParrotRef(
        id = optNullableInt("id"),
        name = optNullableString("name"),
        avatarUrl = optNullableString("avatar_url"),
        photoUrl = optNullableString("photo_url"),
        avatarThumbUrl = optNullableString("avatar_thumb"),
        photoThumbUrl = optNullableString("photo_thumb"),
    )

/**
 * Every field is nullable, including id.
 */
private fun JSONObject.toFeedTypeRef(): FeedTypeRef =
    FeedTypeRef(
        id = optNullableInt("id"),
        name = optNullableString("name"),
        unit = optNullableString("unit"),
    )

/**
 * Adds an explicit JSON null only for absent names and leaves set values alone. The server then
 * receives the key as null, unlike a put of a Kotlin null, which drops the key.
 */
internal fun JSONObject.putMissingNulls(vararg fields: String) {
    fields.forEach { name ->
        if (!has(name)) {
            put(name, JSONObject.NULL)
        }
    }
}

/**
 * In the update body, each value is either left out or sent as an explicit null when absent.
 * Non-null values are added, and text dates only when non-blank.
 */
private fun UpdateRecordPayload.toJson(): JSONObject {
    val json = JSONObject()
        .put("type", type)
    feedTypeID?.let { json.put("feed_type_id", it) }
    amount?.let { json.put("amount", it) }
    if (!feedingTime.isNullOrBlank()) {
        json.put("feeding_time", feedingTime)
    }
    if (!healthStatus.isNullOrBlank()) {
        json.put("health_status", healthStatus)
    }
    weight?.let { json.put("weight", it) }
    // description and notes are sent even as empty text, since only null is skipped.
    description?.let { json.put("description", it) }
    if (!recordDate.isNullOrBlank()) {
        json.put("record_date", recordDate)
    }
    notes?.let { json.put("notes", it) }
    // A null list is skipped; an empty list is sent as [].
    cleaningTypes?.let { values ->
        json.put("cleaning_types", JSONArray().apply { values.forEach { put(it) } })
    }
    if (!cleaningTime.isNullOrBlank()) {
        json.put("cleaning_time", cleaningTime)
    }
    maleParrotID?.let { json.put("male_parrot_id", it) }
    femaleParrotID?.let { json.put("female_parrot_id", it) }
    if (!matingDate.isNullOrBlank()) {
        json.put("mating_date", matingDate)
    }
    if (!eggLayingDate.isNullOrBlank()) {
        json.put("egg_laying_date", eggLayingDate)
    }
    eggCount?.let { json.put("egg_count", it) }
    // For breeding, the expected dates are always written, as JSON null when missing, together
    // with both lead-day counts.
    if (type == "breeding") {
        json.put("expected_hatch_date", expectedHatchDate ?: JSONObject.NULL)
        json.put("expected_nest_removal_date", expectedNestRemovalDate ?: JSONObject.NULL)
        json.put("hatch_lead_days", hatchLeadDays)
        json.put("nest_removal_lead_days", nestRemovalLeadDays)
    }
    if (!hatchingDate.isNullOrBlank()) {
        json.put("hatching_date", hatchingDate)
    }
    chickCount?.let { json.put("chick_count", it) }
    successRate?.let { json.put("success_rate", it) }
    if (!recordTime.isNullOrBlank()) {
        json.put("record_time", recordTime)
    }
    // photos is always written, as [] when empty.
    json.put("photos", JSONArray().apply {
        photos.forEach { put(it) }
    })

    // notes, plus fields that depend on the type, fall back to explicit null. Example: a health
    // update with weight null and no description sends "weight": null and "description": null. A
    // breeding update with a blank egg laying date sends "egg_laying_date": null.
    json.putMissingNulls("notes")
    when (type) {
        "health" -> json.putMissingNulls("weight", "description")
        "breeding" -> json.putMissingNulls("egg_laying_date", "hatching_date", "egg_count", "chick_count", "success_rate")
        "cleaning" -> json.putMissingNulls("description")
    }
    return json
}

internal fun JSONArray?.toRecordOperations(): List<RecordOperationItem> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val item = optJSONObject(index) ?: continue
            // action defaults to update; changes maps field names to from/to pairs.
            add(
                RecordOperationItem(
                    id = item.optInt("id"),
                    action = item.optNullableString("action") ?: "update",
                    operatorName = item.optNullableString("operator_name"),
                    operatorNickname = item.optNullableString("operator_nickname"),
                    operatorUsername = item.optNullableString("operator_username"),
                    createdAt = item.optNullableString("created_at"),
                    changes = item.optJSONObject("changes").toRecordOperationChanges(),
                ),
            )
        }
    }
}

private fun JSONObject?.toRecordOperationChanges(): Map<String, RecordOperationChange> {
    val source = this ?: return emptyMap()
    return source.keys().asSequence()
        .mapNotNull { key ->
            val change = source.optJSONObject(key) ?: return@mapNotNull null
            key to RecordOperationChange(
                fromValue = change.opt("from").jsonChangeValue(),
                toValue = change.opt("to").jsonChangeValue(),
                unit = change.optNullableString("unit"),
            )
        }
        .toMap()
}

/**
 * null, JSON null, blank text and a lone dash become null; other values, numbers included, become
 * text. Example: {"from": 40, "to": "-"} gives from "40" and to null.
 */
private fun Any?.jsonChangeValue(): String? {
    if (this == null || this == JSONObject.NULL) return null
    return toString().takeIf { it.isNotBlank() && it != "-" }
}

/**
 * name falls back to a fixed text; both expiry keys are kept.
 */
internal fun JSONObject.toCurrentTeamPayload(): CurrentTeamPayload =
    CurrentTeamPayload(
        id = optInt("id"),
        name = optNullableString("name") ?: "当前团队",
        description = optNullableString("description"),
        role = optNullableString("role"),
        memberCount = optNullableInt("member_count"),
        subscriptionLevel = optNullableString("subscription_level"),
        subscriptionExpireAt = optNullableString("subscription_expire_at"),
        expireAt = optNullableString("expire_at"),
    )

internal fun JSONObject.toTeamSummaries(): List<TeamSummary> {
    // A top-level array is tried first, then teams, then items.
    val array = optJSONArray("_array") ?: optJSONArray("teams") ?: optJSONArray("items") ?: JSONArray()
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index)?.toTeamSummary() ?: continue
            add(item)
        }
    }
}

private fun JSONObject.toTeamSummary(): TeamSummary =
    TeamSummary(
        id = optInt("id"),
        name = optNullableString("name") ?: "团队",
        description = optNullableString("description"),
        inviteCode = optNullableString("invite_code"),
        role = optNullableString("role"),
        memberCount = optNullableInt("member_count"),
        isCurrent = optNullableBoolean("is_current"),
    )

internal fun JSONObject.toTeamMemberOptions(): List<TeamMemberOption> {
    // A top-level array is tried first, then members, then items.
    val array = optJSONArray("_array") ?: optJSONArray("members") ?: optJSONArray("items") ?: JSONArray()
    return buildList {
        for (index in 0 until array.length()) {
            add(array.optJSONObject(index)?.toTeamMemberOption() ?: continue)
        }
    }
}

private fun JSONObject.toTeamMemberOption(): TeamMemberOption =
    TeamMemberOption(
        id = optInt("id"),
        userID = optNullableInt("user_id"),
        nickname = optNullableString("nickname"),
        avatarUrl = optNullableString("avatar_url"),
        role = optNullableString("role"),
        groupID = optNullableInt("group_id"),
        groupName = optNullableString("group_name"),
    )

internal fun JSONObject.toTeamGroupOptions(): List<TeamGroupOption> {
    // A top-level array is tried first, then groups, then items.
    val array = optJSONArray("_array") ?: optJSONArray("groups") ?: optJSONArray("items") ?: JSONArray()
    return buildList {
        for (index in 0 until array.length()) {
            add(array.optJSONObject(index)?.toTeamGroupOption() ?: continue)
        }
    }
}

private fun JSONObject.toTeamGroupOption(): TeamGroupOption =
    TeamGroupOption(
        id = optInt("id"),
        name = optNullableString("name") ?: "分组",
        description = optNullableString("description"),
        permissionScope = optNullableString("permission_scope"),
    )

/**
 * optString turns non-string values into text, so 5 becomes "5" and true becomes "true". Blank and
 * whitespace-only text count as absent.
 */
internal fun JSONObject.optNullableString(name: String): String? {
    if (!has(name) || isNull(name)) return null
    return optString(name).takeIf { it.isNotBlank() }
}

/**
 * Numbers are truncated, so 3.9 becomes 3. Text is trimmed and must be a whole number: " 12 "
 * gives 12, while "12.5" and "abc" give null. Booleans and nested values give null.
 */
internal fun JSONObject.optNullableInt(name: String): Int? {
    if (!has(name) || isNull(name)) return null
    return when (val value = opt(name)) {
        is Number -> value.toInt()
        is String -> value.trim().takeIf { it.isNotEmpty() }?.toIntOrNull()
        else -> null
    }
}

/**
 * Absent or null gives null. Any other value goes through optBoolean, which reads booleans and the
 * texts true/false and gives false for anything else, such as 1 or "yes".
 */
internal fun JSONObject.optNullableBoolean(name: String): Boolean? =
    if (!has(name) || isNull(name)) null else optBoolean(name)

/**
 * The same rules as optNullableInt, but without truncation: "1.5" gives 1.5.
 */
internal fun JSONObject.optNullableDouble(name: String): Double? {
    if (!has(name) || isNull(name)) return null
    return when (val value = opt(name)) {
        is Number -> value.toDouble()
        is String -> value.trim().takeIf { it.isNotEmpty() }?.toDoubleOrNull()
        else -> null
    }
}

// Whole numbers are shown without a decimal part.
private fun JSONObject.optDisplayString(name: String): String? {
    if (!has(name) || isNull(name)) return null
    return when (val value = opt(name)) {
        is Number -> {
            val number = value.toDouble()
            // A number with no fractional part prints without decimals, so 21.0 gives "21" and
            // 21.5 gives "21.5". Strings are trimmed.
            if (number % 1.0 == 0.0) number.toInt().toString() else number.toString()
        }
        is String -> value.trim().takeIf { it.isNotEmpty() }
        else -> null
    }
}

/**
 * Used for the createdAt of pairing records, with the same parsing rules as optNullableInt.
 */
private fun JSONObject.optNullableLong(name: String): Long? {
    if (!has(name) || isNull(name)) return null
    return when (val value = opt(name)) {
        is Number -> value.toLong()
        is String -> value.trim().takeIf { it.isNotEmpty() }?.toLongOrNull()
        else -> null
    }
}

/**
 * Form encoding in UTF-8: a space becomes + and & becomes %26.
 */
internal fun String.urlEncode(): String =
    URLEncoder.encode(this, Charsets.UTF_8.name())

/**
 * Whole values drop the decimal part; others keep one rounded decimal, using the default locale's
 * decimal separator. Example: 45.0 gives "45" and 12.34 gives "12.3".
 */
internal fun trimRecordDouble(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else String.format("%.1f", value)

/**
 * Unknown type values are shown as given.
 */
internal fun healthRecordTypeText(value: String): String =
    when (value) {
        "checkup" -> "体检"
        "vaccine", "vaccination" -> "疫苗接种"
        "illness" -> "疾病"
        "medication" -> "用药"
        "treatment" -> "治疗护理"
        "weight" -> "体重称量"
        else -> value
    }

/**
 * Matching is case-insensitive and accepts English keys or Chinese labels. Null or blank gives the
 * healthy label, and any other text is returned unchanged in its original case.
 */
private fun healthStatusLabel(value: String?): String =
    when (value?.lowercase()) {
        "healthy", "健康" -> "健康"
        "recovering", "恢复中", "康复" -> "恢复中"
        "sick", "生病" -> "生病"
        "observation", "观察中", "观察" -> "观察中"
        else -> value?.takeIf { it.isNotBlank() } ?: "健康"
    }

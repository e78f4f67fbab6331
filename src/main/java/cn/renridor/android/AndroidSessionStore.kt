package cn.renridor.android

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * The signed-in user and its credential, in SharedPreferences. The revision changes whenever the
 * credential is replaced or cleared, so a save that read an older revision is refused. All
 * instances share the preferences, the lock and [changes].
 */
class AndroidSessionStore(context: Context) : NativeSessionStorage {
    private val preferences = context.applicationContext.getSharedPreferences("renridor_session", Context.MODE_PRIVATE)

    /** Emits the new revision after each change of the credential. */
    val changes: StateFlow<Long> get() = revisions

    fun loadUser(): AppUser? = preferences.getString(KEY_USER, null)
        ?.let { runCatching { JSONObject(it).toAppUser() }.getOrNull() }

    fun persist(user: AppUser) {
        preferences.edit().putString(KEY_USER, user.toJson().toString()).apply()
    }

    /** Drops the user and the credential. */
    fun clear() = synchronized(lock) {
        cache.clear()
        bump(preferences.edit().remove(KEY_USER).remove(KEY_CREDENTIAL))
    }

    override fun loadCredential(): NativeSession? = cache.load(preferences.getString(KEY_CREDENTIAL, null)) {
        runCatching { NativeSession.fromJson(JSONObject(it)) }.getOrNull()
    }

    override fun credentialRevision(): String = preferences.getLong(KEY_REVISION, 0L).toString()

    override fun saveCredential(credential: NativeSession, expectedRevision: String): Boolean = synchronized(lock) {
        if (credentialRevision() != expectedRevision) return false
        bump(preferences.edit().putString(KEY_CREDENTIAL, credential.toJson().toString()))
        true
    }

    /** Moves the expiry of the stored credential if it still holds token; the revision stays. */
    override fun renewCredential(token: String, expiresAt: String): Boolean = synchronized(lock) {
        val current = loadCredential()?.takeIf { it.token == token } ?: return false
        preferences.edit().putString(KEY_CREDENTIAL, current.copy(expiresAt = expiresAt).toJson().toString()).apply()
        true
    }

    override fun clearIfToken(token: String): Boolean = synchronized(lock) {
        if (loadCredential()?.token != token) return false
        clear()
        true
    }

    /** Clears a stored user of userId that has no credential, unless the session changed since. */
    override fun clearMissingCredential(userId: Int, expectedRevision: String): Boolean = synchronized(lock) {
        if (credentialRevision() != expectedRevision || loadCredential() != null || loadUser()?.id != userId) return false
        clear()
        true
    }

    private fun bump(editor: SharedPreferences.Editor) {
        val next = preferences.getLong(KEY_REVISION, 0L) + 1
        editor.putLong(KEY_REVISION, next).apply()
        revisions.value = next
    }

    /** The keys toAppUser reads. */
    private fun AppUser.toJson(): JSONObject = JSONObject()
        .put("id", id).put("username", username).put("account_username", accountUsername)
        .put("nickname", nickname).put("avatar_url", avatarUrl).put("openid", openid)
        .put("wechat_unionid", wechatUnionid).put("wechat_miniprogram_openid", wechatMiniprogramOpenid)
        .put("wechat_app_openid", wechatAppOpenid).put("phone", phone).put("role", role)
        .put("points", points).put("created_at", createdAt).put("user_mode", userMode)
        .put("subscription_tier", subscriptionTier).put("effective_tier", effectiveTier)
        .put("subscription_expire_at", subscriptionExpireAt).put("membership_enabled", membershipEnabled)
        .put("team_subscription_level", teamSubscriptionLevel).put("team_level", teamLevel)
        .put("current_team_id", currentTeamId).put("has_login_password", hasLoginPassword)

    private companion object {
        const val KEY_USER = "user"
        const val KEY_CREDENTIAL = "credential"
        const val KEY_REVISION = "revision"
        val lock = Any()
        val cache = NativeCredentialCache()
        val revisions = MutableStateFlow(0L)
    }
}

/*
 * Represents a login session with JSON round-tripping, an expiry check against the current
 * instant, and a hex SHA-256 token fingerprint.
 */
package cn.renridor.android

import java.security.MessageDigest
import java.time.Instant
import org.json.JSONObject

data class NativeSession(val token: String, val userId: Int, val expiresAt: String) {
    internal val fingerprint by lazy {
        MessageDigest.getInstance("SHA-256")
            .digest(token.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * The session counts as expired when expiresAt is not after now, and an unparsable timestamp
     * also counts as expired.
     */
    fun isExpired() = runCatching { !Instant.parse(expiresAt).isAfter(Instant.now()) }.getOrDefault(true)

    fun toJson() = JSONObject().put("token", token).put("userId", userId).put("expiresAt", expiresAt)

    companion object {
        fun fromJson(data: JSONObject) = NativeSession(
            data.getString("token"), data.getInt("userId"), data.getString("expiresAt")
        ).also {
            // Rejects blank tokens or non-positive user ids with IllegalArgumentException.
            require(it.token.isNotBlank() && it.userId > 0) { "登录状态无效，请重新登录" }
        }
    }
}

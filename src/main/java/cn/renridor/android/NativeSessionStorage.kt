/*
 * Abstracts session persistence: loading, a revision string, and conditional save and clear calls
 * that each report success as a Boolean; renewCredential and clearMissingCredential return false
 * unless overridden.
 */
package cn.renridor.android

interface NativeSessionStorage {
    fun loadCredential(): NativeSession?
    fun credentialRevision(): String

    fun saveCredential(
        credential: NativeSession,
        expectedRevision: String
    ): Boolean

    fun renewCredential(
        token: String,
        expiresAt: String
    ): Boolean = false

    fun clearIfToken(token: String): Boolean

    fun clearMissingCredential(
        userId: Int,
        expectedRevision: String
    ): Boolean = false
}

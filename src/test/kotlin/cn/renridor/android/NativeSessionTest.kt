/*
 * Checks NativeSession: it round-trips through JSON, and an expiresAt that is unparseable or in
 * the past counts as expired. fromJson rejects a blank token, a userId of 0 and a missing token.
 */
package cn.renridor.android

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeSessionTest {
    @Test
    fun parsesAndRejectsStoredCredentials() {
        val session = NativeSession("t-1", 5, "2999-01-01T00:00:00Z")
        assertEquals(session, NativeSession.fromJson(JSONObject(session.toJson().toString())))
        assertFalse(session.isExpired())
        assertTrue(session.copy(expiresAt = "soon").isExpired())
        assertTrue(session.copy(expiresAt = "2000-01-01T00:00:00Z").isExpired())
        for (bad in listOf("""{"token":" ","userId":5,"expiresAt":"x"}""", """{"token":"t","userId":0,"expiresAt":"x"}""",
            """{"userId":5,"expiresAt":"x"}""")) {
            assertTrue(runCatching { NativeSession.fromJson(JSONObject(bad)) }.isFailure)
        }
    }
}

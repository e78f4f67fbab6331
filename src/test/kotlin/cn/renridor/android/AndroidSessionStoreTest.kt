/*
 * Robolectric tests of AndroidSessionStore's guarded writes: saveCredential and
 * clearMissingCredential take a revision read earlier and are refused once it has moved, while
 * renewCredential and clearIfToken are checked against the stored token instead.
 */
package cn.renridor.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidSessionStoreTest {
    private val store = AndroidSessionStore(RuntimeEnvironment.getApplication())
    private val credential = NativeSession("t-1", 5, "2999-01-01T00:00:00Z")
    private val user = AppUser(5, "u", null, "小绿", null, null, null, null, null, null, null, null, null,
        "team", null, null, null, true, null, null, currentTeamId = 9, hasLoginPassword = false)

    @Test
    fun saveNeedsTheRevisionItRead() {
        val revision = store.credentialRevision()
        assertTrue(store.saveCredential(credential, revision))
        // The save moved the revision, so a second save that read the old one is refused.
        assertFalse(store.saveCredential(credential.copy(token = "t-2"), revision))
        assertEquals("t-1", store.loadCredential()?.token)
        // renewCredential succeeds for the stored token and changes its expiry without any
        // revision.
        assertTrue(store.renewCredential("t-1", "2999-06-01T00:00:00Z"))
        assertEquals("2999-06-01T00:00:00Z", store.loadCredential()?.expiresAt)
        // Saving again works once the current revision is read.
        assertTrue(store.saveCredential(credential.copy(token = "t-2"), store.credentialRevision()))
    }

    @Test
    fun clearIfTokenClearsOnlyTheStoredToken() {
        store.persist(user)
        assertEquals(user, store.loadUser())
        store.saveCredential(credential, store.credentialRevision())
        val revision = store.credentialRevision()
        // A token that doesn't match is refused and leaves the persisted user in place.
        assertFalse(store.clearIfToken("other"))
        assertEquals(user, store.loadUser())
        assertTrue(store.clearIfToken("t-1"))
        assertNull(store.loadCredential())
        assertNull(store.loadUser())
        // Clearing moves the revision, so a save holding the revision read before it would be
        // refused.
        assertFalse(revision == store.credentialRevision())
    }

    @Test
    fun clearsAUserLeftWithoutCredential() {
        store.persist(user)
        val revision = store.credentialRevision()
        // The id must match the persisted user's 5; 6 is refused and the user stays.
        assertFalse(store.clearMissingCredential(6, revision))
        assertTrue(store.clearMissingCredential(5, revision))
        assertNull(store.loadUser())
    }
}

/*
 * Exercises RenriDorApiClient against a CloudStandIn reached through a system property, with
 * sessions kept in an AndroidSessionStore the tests read back. It covers login by SMS code and by
 * password, a revoked session answered with 401, and the device-list cache that a preload fills
 * and a terminal deletion empties.
 */
package cn.renridor.android

import cn.renridor.stubs.CloudStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RenriDorApiClientTest {
    /**
     * Set before client is built, so the client is pointed at this server.
     */
    private val cloud = CloudStandIn().start().also { System.setProperty("renridor.standInUrl", it.rootUrl) }
    private val store = AndroidSessionStore(RuntimeEnvironment.getApplication())
    private val client = RenriDorApiClient(sessionStorage = store)

    @After
    fun stop() = cloud.stop()

    @Test
    fun signsInByCodeAfterAWrongOne() = runBlocking {
        val code = client.sendPhoneCode("13800000001").debugCode!!
        // The wrong code is chosen to differ from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        val refused = runCatching { client.phoneLogin("13800000001", if (code == "000000") "111111" else "000000") }
        assertEquals("验证码错误", refused.exceptionOrNull()?.message)
        // A refused login must store no credential.
        assertNull(store.loadCredential())
        val user = client.phoneLogin("13800000001", code)
        // A successful login stores the user, and fetching the profile with headers built from
        // that user returns the same user.
        assertEquals(user, store.loadUser())
        assertEquals(user, client.fetchProfile(CompatibilityHeaders.from(user)))
    }

    @Test
    fun signsInByPasswordAndA401ClearsTheSession() = runBlocking {
        val id = cloud.addUser("13800000002", password = "secret1", accountUsername = "lvlv")
        val user = client.passwordLogin("lvlv", "secret1")
        // Login by accountUsername lvlv must store a credential whose userId is the id that
        // addUser returned.
        assertEquals(id, store.loadCredential()?.userId)
        client.revokeSession(store.loadCredential()!!.token)
        val expired = runCatching { client.fetchParrots(headers = CompatibilityHeaders.from(user)) }.exceptionOrNull()
        // Once the token is revoked, the next call fails with a DeviceHttpException of status 401.
        // Both the stored credential and the stored user must then be gone.
        assertEquals(401, (expired as DeviceHttpException).status)
        assertNull(store.loadCredential())
        assertNull(store.loadUser())
    }

    @Test
    fun preloadsTheDeviceListAndADeletionClearsIt() = runBlocking {
        val id = cloud.addUser("13800000003", password = "secret1")
        val stand = cloud.addTerminal(id, "客厅站架")
        cloud.addTerminal(id, "小伴侣", "reminder_terminal")
        val user = client.passwordLogin("13800000003", "secret1")
        // The scope is taken before the preload, and the cache is read under it afterwards.
        val scope = client.deviceListScope(user)
        client.preloadDeviceList(user)
        // Names must come back in the order the terminals were added.
        assertEquals(listOf("客厅站架", "小伴侣"), DeviceListCache.read(scope)!!.map { it.getString("name") })
        client.deviceRequest("terminals/$stand", user.id, "DELETE", JSONObject().put("unbind", true).put("clearData", true))
        // Deleting one terminal with unbind and clearData must drop the whole cached list, not
        // just that entry.
        assertNull(DeviceListCache.read(scope))
    }
}

/*
 * Checks deleteRecordAction's two refusals directly, without UI steps. It runs against a
 * CloudStandIn whose address the client reads from a system property, signing in by password and
 * then calling the action with Compose states it can change. The error, confirmation and
 * membership states are shared by both calls, so the second call's outcome is checked on top of
 * the first call's changes.
 */
package cn.renridor.android

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import cn.renridor.stubs.CloudStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordRulesTest {
    /**
     * Declared before client, so the system property holds this server's rootUrl by the time the
     * client is built.
     */
    private val cloud = CloudStandIn().start().also { System.setProperty("renridor.standInUrl", it.rootUrl) }
    private val client = RenriDorApiClient(sessionStorage = AndroidSessionStore(RuntimeEnvironment.getApplication()))

    /**
     * The states this test wrote outside a composition had Compose post their apply to the main looper;
     * running it keeps Compose's dispatcher free for the later tests.
     */
    @After
    fun stop() {
        cloud.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDeleteRefusedForAccessShowsItsMessageWhileBreedingAsksForMembership() = runBlocking {
        val id = cloud.addUser("13800000011", password = "secret1")
        val male = cloud.addParrot(id, "小蓝")
        val feeding = cloud.addRecord(male, "feeding", "2026-12-01")
        val breeding = cloud.addBreedingRecord(male, cloud.addParrot(id, "小红"), "2026-10-01")
        val user = client.passwordLogin("13800000011", "secret1")
        val error = mutableStateOf<String?>(null)
        val confirmation = mutableStateOf(true)
        val membership = mutableStateOf(false)
        var deleted = false
        // Binds the shared states and the deleted flag, so each call differs only in route and
        // user. The Triple is built from the same route's type and id.
        suspend fun delete(route: RecordRoute, asUser: AppUser) = deleteRecordAction(
            mutableStateOf(false), error, client, route, asUser, Triple(PageOwner(client, asUser.id, null, null), route.type, route.id),
            { deleted = true }, confirmation, membership,
        )
        // An id one hundred off the signed-in one must be refused with the account-mismatch
        // message. The confirmation stays open, and neither membership nor deletion happens.
        delete(RecordRoute(feeding, "feeding"), user.copy(id = user.id + 100))
        assertEquals("账号信息不一致，请重新登录", error.value)
        assertTrue(confirmation.value)
        assertFalse(membership.value || deleted)
        // A breeding record must ask for membership instead: confirmation closes, and nothing is
        // deleted.
        delete(RecordRoute(breeding, "breeding"), user)
        // error still held the mismatch message from the first call, so null here means the
        // breeding call cleared it.
        assertNull(error.value)
        assertTrue(membership.value)
        assertFalse(confirmation.value || deleted)
    }
}

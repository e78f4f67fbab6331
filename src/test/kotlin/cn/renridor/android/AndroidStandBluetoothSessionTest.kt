/*
 * Robolectric test of AndroidStandBluetoothSession with a real API client pointed, through the
 * renridor.standInUrl property, at a CloudStandIn served at its rootUrl. It signs a user in, reads
 * the terminal's hardware id from the cloud, advertises a matching stand, then checks that the
 * foreground yields a ready client and the background closes it. Because the cloud answers on
 * other threads, the waits poll with idleUntil instead of one fixed idle.
 */
package cn.renridor.android

import android.Manifest
import android.os.Looper
import cn.renridor.stubs.CloudStandIn
import cn.renridor.stubs.StandBluetoothStandIn
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidStandBluetoothSessionTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cloud = CloudStandIn().start()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun end() {
        scope.cancel()
        cloud.stop()
    }

    /** Runs the main looper until done() holds; the cloud answers on other threads meanwhile. */
    private fun idleUntil(done: () -> Boolean) {
        // Up to 250 rounds of 200 ms of looper time plus a 20 ms real sleep; if done() never
        // holds, the loop just ends and the assertions after it report the failure.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun inTheForegroundTheBoundStandIsPreconnectedAndLetGoInTheBackground() {
        System.setProperty("renridor.standInUrl", cloud.rootUrl)
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val api = RenriDorApiClient(AndroidSessionStore(context))
        val terminal = cloud.addTerminal(cloud.addUser("13800000007", "secret77"), "客厅站架")
        val user = runBlocking { api.passwordLogin("13800000007", "secret77") }
        val hardware = runBlocking { objects(api.deviceRequest("terminals", user.id), "_array") }.single().getString("hardwareId")
        // The stand's suffix is the cloud's hardware id without its "stand-s3-" prefix, so both
        // name the same device.
        val stand = StandBluetoothStandIn(hardwareSuffix = hardware.removePrefix("stand-s3-"))
        stand.advertise(context)
        val session = AndroidStandBluetoothSession(context, api, scope)
        session.updateAccount(user)
        session.setForeground(true)
        idleUntil { stand.authorized && session.readyForWeighing(user, terminal, hardware) != null }
        val client = session.readyForWeighing(user, terminal, hardware)!!
        // clientFor must return the very instance readyForWeighing gave for the same terminal, not
        // a new one.
        assertSame(client, session.clientFor(user, objects(runBlocking { api.deviceRequest("terminals", user.id) }, "_array").single()))
        session.setForeground(false)
        idleUntil { !client.connected }
        assertFalse(client.connected)
        // Going to the background must also leave bit 0x02 of the stand's reading flags cleared.
        assertTrue(stand.readingFlags and 0x02 == 0)
    }
}

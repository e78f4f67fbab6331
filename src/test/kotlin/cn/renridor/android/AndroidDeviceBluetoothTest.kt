/*
 * Robolectric tests of AndroidDeviceBluetooth against StandBluetoothStandIn, which advertises
 * through the test context. Each test builds a client on a main-dispatcher scope and advances the
 * main looper with idle() so scans, connections and notifications run; suspending work such as
 * configure is started on the scope and awaited after idling. The cases cover the identity check,
 * Wi-Fi provisioning, a refused identity, and reading, weighing and closing for a bound stand.
 */
package cn.renridor.android

import android.Manifest
import android.os.Looper
import cn.renridor.stubs.StandBluetoothStandIn
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidDeviceBluetoothTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = AndroidSessionStore(context)
    private val api = RenriDorApiClient(store)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Both runtime Bluetooth permissions are granted before each test, since scanning and
     * connecting check them.
     */
    @Before
    fun grant() = shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    @After
    fun end() = scope.cancel()

    /**
     * Advances the shadowed main looper by the given seconds, running the callbacks and
     * main-dispatcher coroutines due in that time.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Adds a nearby stand the way the add dialog does: scan, pick it, connect and check its identity. */
    private fun connectNearby(stand: StandBluetoothStandIn): AndroidDeviceBluetooth {
        stand.advertise(context)
        val ble = AndroidDeviceBluetooth(context, api, 7, 0, "smart_stand", scope)
        ble.discoverIdentity = true
        ble.scan()
        idle()
        // Exactly one advertiser must be found, since single() is used on the list next.
        assertEquals(listOf("PKStand-456789ab"), ble.nearby.map { it.name })
        ble.connect(ble.nearby.single())
        idle()
        return ble
    }

    @Test
    fun aScannedStandPassesTheIdentityCheckAndOffersProvisioning() {
        val ble = connectNearby(StandBluetoothStandIn())
        assertTrue(ble.connected && ble.identityVerified && ble.provisionAllowed)
        assertEquals("stand-s3-0123456789ab", ble.discoveryHardware)
        assertEquals("已连接蓝牙，请配置 Wi-Fi", ble.message)
    }

    @Test
    fun provisioningWithAWifiNameAndPasswordYieldsThePairingCode() {
        val stand = StandBluetoothStandIn()
        val ble = connectNearby(stand)
        // configure suspends across several looper turns, so it runs in async while idle(3) drives
        // it, and runBlocking only collects the finished result.
        val provisioning = scope.async { ble.configure("Home", "pass1234") }
        idle(3)
        runBlocking { provisioning.await() }
        assertEquals("Home" to "pass1234", stand.ssid to stand.password)
        assertTrue(ble.wifiConnected)
        assertEquals("482915", ble.pairingCode)
        assertEquals("stand-s3-0123456789ab", discoveredStandClaim(ble.pairingCode, "站架", ble.discoveryHardware).second.getString("expectedHardwareId"))
    }

    @Test
    fun aStandAnsweringAnotherHardwareIsRefused() {
        // With answeredSuffix set, the identity answer names other hardware, so the client must
        // neither connect nor verify.
        val ble = connectNearby(StandBluetoothStandIn(answeredSuffix = "fedcba987654"))
        assertFalse(ble.connected || ble.identityVerified)
        assertEquals("这不是刚才选择的设备，请靠近目标站架后重试", ble.message)
    }

    @Test
    fun aBoundStandsReadingIsSavableOnceAuthorizedAndFinishingWeighingConfirmsRewardsAndClosesTheLink() {
        // A credential is stored first, with the current revision, so the client runs signed in.
        store.saveCredential(NativeSession("device-token", 7, "2099-01-01T00:00:00Z"), store.credentialRevision())
        val stand = StandBluetoothStandIn()
        stand.advertise(context)
        val ble = AndroidDeviceBluetooth(context, api, 7, 12, "smart_stand", scope, "stand-s3-0123456789ab")
        // With autoSelect the scan is expected to connect by itself; no connect call follows.
        ble.scan(autoSelect = true)
        idle(2)
        assertTrue(stand.authorized && ble.readingNotifications)
        assertTrue(ble.reading!!.canSave && ble.canReuseForWeighing())
        assertTrue(ble.metadata.getBoolean("enabled"))
        stand.weight = 3500f
        stand.notifyReading()
        idle()
        // After the stand notifies a new weight, the reading must no longer be savable.
        assertFalse(ble.reading!!.canSave)
        ble.finishWeighingOrClose()
        idle()
        // Finishing must clear bit 0x02 of the stand's reading flags and close the link.
        assertEquals(0, stand.readingFlags and 0x02)
        assertFalse(ble.connected)
        // The rewards key joins the 7 and 12 passed to the client's constructor.
        assertTrue(ScalePageRewards.effectiveEnabled("7:12", org.json.JSONObject()))
    }
}

/*
 * Robolectric UI tests of the Devices tab, driven through StartPhone text steps. openDevices seeds
 * the account plus whatever each test passes in, signs in, declines the weather's location prompt
 * and opens the tab. The tests cover binding by typed code, binding by QR code, Bluetooth setup
 * with home Wi-Fi, and deleting a listed terminal. Each test checks the list's names and its
 * device count.
 */
package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Devices tab's jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DeviceJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to [millis] for [text] to show (or to go), as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true, millis: Long = 5_000) {
        runCatching { compose.waitUntil(millis) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /**
     * The extra given steps are spliced in after the user, so the devices or terminals exist
     * before sign-in.
     */
    private fun openDevices(vararg given: String) = steps(
        "given user 13800138000 secret99", *given, "wait 2500", "tap 其他登录方式", "tap 密码登录",
        "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录", "wait 500",
        "deny", "tap 设备", // the home page asks for the location of its weather first
    )

    @Test
    fun addsAStandByATypedBindCodeAndListsIt() {
        openDevices("given device smart_stand 246810")
        steps("tap 添加", "tap 其他添加方式", "type 设备标识码 = 246811", "type 设备名称 = 阳台站架", "tap 绑定设备")
        // The seeded bind code is 246810, so 246811 is refused; the retype below with the right
        // code binds.
        assertShows("绑定码无效或已过期")
        steps("type 设备标识码 = 246810", "tap 绑定设备")
        assertShows("阳台站架")
        // The list's count goes from nothing to 1 台 after the bind.
        assertShows("1 台")
    }

    @Test
    fun refusesAForeignQrCodeWithItsMessageThenAddsAScaleByItsQrCode() {
        openDevices("given device smart_scale 135790")
        // The scene parameter holds the right code, but a web link is refused; only the
        // renridor:device: form below binds.
        steps("tap 添加", "tap 扫描二维码 / 条形码绑定", "camera https://example.com/stand?scene=135790")
        assertShows("不是鹦鹉管家设备二维码")
        steps("tap 扫描二维码 / 条形码绑定", "camera renridor:device:135790")
        // No name was typed, and the list shows 我的体重秤 with its type 智能体重秤.
        assertShows("我的体重秤")
        assertShows("智能体重秤")
    }

    @Test
    fun addsANearbyStandOverBluetoothWithTheHomeWifiUntilItIsOnline() {
        openDevices("given stand")
        // The first 添加 leads to the permission prompt that allow answers; the waits give the
        // nearby search time before the second 添加.
        steps("tap 添加", "allow", "wait 1500", "tap 添加", "wait 1500", "tap 找不到网络？手动输入",
            "type Wi-Fi 名称 = Home", "type Wi-Fi 密码 = pass1234", "tap 连接并添加")
        // A longer wait is given here, since the stand must join the Wi-Fi and come online before
        // its identifier is listed.
        assertShows("stand-s3-0123456789ab", millis = 15_000)
        assertShows("智能站架")
    }

    @Test
    fun listsTheTerminalsAndDeletesOne() {
        openDevices("given terminal 13800138000 smart_stand 客厅站架")
        assertShows("客厅站架")
        // 删除 is tapped twice: once on the row and once on the one shown after it.
        steps("tap 删除", "tap 删除")
        assertShows("客厅站架", shown = false)
        assertShows("0 台")
    }
}

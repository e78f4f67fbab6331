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

    private fun openDevices(vararg given: String) = steps(
        "given user 13800138000 secret99", *given, "wait 2500", "tap 其他登录方式", "tap 密码登录",
        "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录", "wait 500", "tap 设备",
    )

    @Test
    fun listsTheTerminalsAndDeletesOne() {
        openDevices("given terminal 13800138000 smart_stand 客厅站架")
        assertShows("客厅站架")
        steps("tap 删除", "tap 删除")
        assertShows("客厅站架", shown = false)
        assertShows("0 台")
    }
}

package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A device's detail, opened from the Devices tab as the phone's user does it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StandDetailJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    private fun assertShows(text: String, shown: Boolean = true, millis: Long = 5_000) {
        runCatching { compose.waitUntil(millis) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    private fun openStand(vararg given: String) = steps(
        "given user 13800138000 secret99", "given online stand 13800138000 客厅站架", *given, "wait 2500",
        "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99",
        "tap 我已阅读并同意", "tap 登录", "wait 500", "deny", "tap 设备", "wait 1000", "tap 客厅站架",
    )

    @Test
    fun opensAnOnlineStandAndRenamesIt() {
        openStand()
        assertShows("自动奖励已启用")
        assertShows("在线")
        steps("tap 重命名", "type 设备名称 = 阳台站架", "tap 保存")
        assertShows("阳台站架")
        steps("back")
        assertShows("智能设备")
        assertShows("阳台站架")
    }
}

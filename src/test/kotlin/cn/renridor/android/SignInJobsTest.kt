/*
 * Drives the start of the app: phone-code login after its refusals, password login that survives a
 * restart, WeChat login after a cancel, push-token registration tied to the signed-in account, and
 * the update prompt. Every successful login is judged by assertMainShell, which requires the last
 * four screen texts to be the tabs in order.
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

/** The start's jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SignInJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to five seconds for [text] to show, as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true) {
        // Only presence is waited for; absence is checked at once, so shown = false passes if the
        // text is gone right now.
        if (shown) runCatching { compose.waitUntil(5_000) { shows(text) } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    private fun assertMainShell() {
        // Passes only when the last four screen texts are exactly 首页, 鹦鹉, 设备, 我的 in that order.
        runCatching { compose.waitUntil(5_000) { phone.screenText().takeLast(4) == tabs } }
        assertEquals(tabs, phone.screenText().takeLast(4))
    }

    private val tabs = listOf("首页", "鹦鹉", "设备", "我的")

    @Test
    fun signsInWithAPhoneCodeAfterTheCodesAndTheServersRefusals() {
        // The agreement box is still unticked, so the agreement message must come before the
        // number is checked at all.
        steps("wait 2500", "tap 其他登录方式", "type 请输入手机号 = 1380013", "tap 获取验证码")
        assertShows("请先阅读并同意用户协议和隐私政策")
        steps("tap 我已阅读并同意", "tap 获取验证码", "wait 300")
        // With the box ticked, 1380013 has only 7 digits, so the 11-digit message must show and no
        // development code may appear.
        assertShows("请输入正确的11位手机号")
        assertShows("开发验证码", shown = false)
        steps("type 请输入手机号 = 13800138000", "tap 获取验证码")
        assertShows("开发验证码")
        // A fixed 000000 must be refused. The code behind {sms} must then open the main tabs.
        steps("type 6位验证码 = 000000", "tap 登录 / 注册")
        assertShows("验证码错误")
        steps("type 6位验证码 = {sms}", "tap 登录 / 注册")
        assertMainShell()
    }

    @Test
    fun signsInWithAPasswordAndStaysSignedInAfterARestart() {
        steps("given user 13900139000 secret99", "wait 2500", "tap 其他登录方式", "tap 密码登录",
            "type 请输入用户名 = 13900139000", "type 请输入密码 = wrong", "tap 我已阅读并同意", "tap 登录")
        // A wrong password must be refused; retyping only the password then logs in, and the main
        // tabs must show again after a restart.
        assertShows("账号或密码错误")
        steps("type 请输入密码 = secret99", "tap 登录")
        assertMainShell()
        steps("restart", "wait 2500")
        assertMainShell()
    }

    @Test
    fun signsInThroughWeChatsReply() {
        steps("given wechat", "wait 2500", "tap 使用微信登录")
        assertShows("请先阅读并同意用户协议和隐私政策")
        // As with the phone code, WeChat login needs the agreement first. A cancelled reply must
        // show the cancel message and leave the user on the login screen.
        steps("tap 我已阅读并同意", "tap 使用微信登录", "wechat cancel")
        assertShows("已取消微信授权")
        steps("tap 使用微信登录", "wechat")
        assertMainShell()
    }

    @Test
    fun registersANewPushTokenForTheSignedInAccountOnly() {
        steps("given user 13900139001 secret99", "wait 2500", "tap 其他登录方式", "tap 密码登录",
            "type 请输入用户名 = 13900139001", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录")
        assertMainShell()
        steps("push token fcm-signed-in")
        // A token arriving while signed in must be registered to 13900139001 on android.
        assertEquals("13900139001" to "android", phone.cloud.pushDevice("fcm-signed-in"))
        steps("tap 我的", "tap 设置", "tap 退出登录", "push token fcm-signed-out")
        // After sign-out, a new token must not be registered to any account.
        assertEquals(null, phone.cloud.pushDevice("fcm-signed-out"))
    }

    @Test
    fun offersANewerReleaseUntilPutOff() {
        steps("given update 91 1.0.90 https://downloads.example/app.apk 修复已知问题", "wait 2500")
        // The given release is offered at start; after 稍后 the prompt must be gone at once.
        assertShows("发现新版本 1.0.90")
        steps("tap 稍后")
        assertShows("发现新版本", shown = false)
    }
}

/*
 * Drives the Profile tab: team mode, nickname, update checks, sign-out, a login password set by
 * SMS code, the reminder time, feedback and announcements. Each test signs in 13900139000 by
 * password through signInToProfile, which accepts extra given steps, and then opens 我的. Several
 * tests restart the app and check that a setting or the session survived. shows matches
 * substrings, so 07:30 passes even inside a longer text.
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

/** The Profile tab's jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ProfileJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to five seconds for [text] to show, as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true) {
        runCatching { compose.waitUntil(5_000) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    private fun signInToProfile(vararg given: String) {
        // The caller's given steps run after the user exists and before the app's first wait, so
        // they can name that user's number.
        steps("given user 13900139000 secret99", *given, "wait 2500", "tap 其他登录方式", "tap 密码登录",
            "type 请输入用户名 = 13900139000", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录")
        // 我的 must show before it is tapped; its appearance is what proves the login landed.
        assertShows("我的")
        steps("tap 我的")
    }

    @Test
    fun switchesToTeamModeAndBack() {
        signInToProfile("given parrot 13900139000 小绿")
        // With no team yet, team mode must ask the user to create or join one. After the given
        // team is added, the same tap enters team mode under the team's name.
        steps("tap 团队模式")
        assertShows("请先创建或加入团队")
        steps("given team 13900139000 鹦鹉之家", "tap 团队模式")
        assertShows("团队模式 · 鹦鹉之家")
        // In team mode, the third and fourth screen texts must be exactly 0 and 鹦鹉, in that order.
        assertEquals(listOf("0", "鹦鹉"), phone.screenText().subList(2, 4))
        steps("tap 个人模式")
        assertShows("团队模式 · 鹦鹉之家", shown = false)
        assertShows("1")
    }

    @Test
    fun changesTheNicknameAndKeepsItAfterARestart() {
        signInToProfile()
        // The nickname field is found by its current text 用户9000 and emptied; confirming an empty
        // nickname must be refused.
        steps("tap 用户9000", "type 用户9000 = ", "tap 确定")
        assertShows("昵称不能为空")
        steps("type 请输入昵称 = 阿绿", "tap 确定")
        // The edit dialog's title going away shows the new nickname was accepted. After a restart,
        // the profile must still show 阿绿.
        assertShows("修改昵称", shown = false)
        steps("restart", "wait 2500", "tap 我的")
        assertShows("阿绿")
    }

    @Test
    fun checksForUpdatesByHandAfterPuttingOneOff() {
        steps("given update 91 1.0.90 https://downloads.example/app.apk 修复已知问题")
        signInToProfile()
        // 稍后 first dismisses the update prompt the app raises at start, so the manual check from
        // settings is what must show 发现新版本 1.0.90 again.
        steps("tap 稍后", "tap 设置", "tap 检查更新")
        assertShows("发现新版本 1.0.90")
        steps("tap 稍后")
    }

    @Test
    fun logsOutToTheLoginScreen() {
        signInToProfile()
        steps("tap 设置", "tap 退出登录")
        // After sign-out the login screen shows, and a restart must land there again, so the
        // signed-out state persists.
        assertShows("其他登录方式")
        steps("restart", "wait 2500")
        assertShows("其他登录方式")
    }

    @Test
    fun setsALoginPasswordWithACode() {
        signInToProfile()
        steps("tap 设置", "tap 账号管理", "tap 获取验证码")
        assertShows("验证码已发送")
        // 000000 is typed as a code the account was not sent, and the wrong-code message must
        // show. The {sms} code then saves parrot88.
        steps("type 请输入短信验证码 = 000000", "type 请输入新密码 = parrot88", "tap 修改密码")
        assertShows("验证码错误")
        steps("type 请输入短信验证码 = {sms}", "tap 修改密码")
        assertShows("登录密码已保存")
        // Signs out and back in with parrot88 alone, which shows the new password is the one the
        // login accepts.
        steps("back", "tap 退出登录", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13900139000",
            "type 请输入密码 = parrot88", "tap 我已阅读并同意", "tap 登录")
        assertShows("我的")
    }

    @Test
    fun keepsAReminderAndItsTimeAfterARestart() {
        signInToProfile()
        steps("tap 设置", "tap 通知设置", "tap 通知总开关")
        // The master switch asks for the system's notification permission. The time row still
        // takes 07:30, and that time must survive a restart.
        assertShows("请在系统设置中允许通知")
        steps("tap 08:00", "time 07:30")
        assertShows("07:30")
        steps("restart", "wait 2500", "tap 我的", "tap 设置", "tap 通知设置")
        assertShows("07:30")
    }

    @Test
    fun sendsFeedbackWithAPhotoAndSeesItsReply() {
        signInToProfile()
        steps("tap 帮助反馈", "type 请描述您遇到的问题 = 喂食提醒没有响", "tap 添加图片", "photo", "tap 提交反馈")
        assertShows("反馈已提交")
        assertShows("喂食提醒没有响")
        // The reply is added while the feedback page is open. Leaving and reopening the page must
        // then show it after 官方回复：.
        steps("given reply 已修复，请更新后再试", "back", "tap 帮助反馈")
        assertShows("官方回复：已修复，请更新后再试")
    }

    @Test
    fun opensAnAnnouncement() {
        // The announcement is given before login, then opened from the list by its title; back
        // must return to 公告中心.
        signInToProfile("given announcement 系统维护通知 本周六凌晨两点维护一小时")
        steps("tap 公告中心", "tap 系统维护通知")
        assertShows("公告详情")
        assertShows("本周六凌晨两点维护一小时")
        steps("back")
        assertShows("公告中心")
    }
}

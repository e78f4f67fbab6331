/*
 * Robolectric UI tests of the Home tab, driven through StartPhone text steps. The tests check
 * Home's figures built from seeded records, expenses and income, and its retry after a failed
 * load. They also check that the widget layout and the notification read or cleared state outlast
 * a restart of the app.
 */
package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Home tab's jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to five seconds for [text] to show (or to go), as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true) {
        runCatching { compose.waitUntil(5_000) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /**
     * The given steps are spliced in before the login. There is no final wait, so the checks rely
     * on assertShows waiting.
     */
    private fun signIn(vararg given: String) = steps(
        "given user 13800138000 secret99", "given parrot 13800138000 小绿", *given, "wait 2500", "tap 其他登录方式", "tap 密码登录",
        "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录",
    )

    /**
     * True only if first is on screen before second. If first is missing, its index −1 is not in
     * range; if second is missing, 0 until −1 is empty.
     */
    private fun before(first: String, second: String) = phone.screenText().let { it.indexOf(first) in 0 until it.indexOf(second) }

    @Test
    fun loadsTheUsersHomeAndRetriesAFailedLoad() {
        signIn(
            "given record 13800138000 小绿 feeding amount=20", "given expense 13800138000 128.5 food",
            "given income 13800138000 300 bird_sale",
        )
        // These figures come from the seeded data: one parrot, one feeding, income 300 and expense
        // 128.5.
        assertShows("共 1 只鹦鹉")
        assertShows("1 次")
        assertShows("¥300.00")
        assertShows("¥128.50")
        // The restart happens offline so Home's load fails; going back online and retrying clears
        // the error.
        steps("offline", "restart", "wait 2500")
        assertShows("首页加载失败")
        steps("online", "tap 重新加载")
        assertShows("首页加载失败", shown = false)
        assertShows("共 1 只鹦鹉")
    }

    @Test
    fun hidesMovesAndAddsWidgetsAndKeepsTheLayout() {
        signIn()
        assertShows("月收入")
        assertTrue(phone.screenText().toString(), "1 只" in phone.screenText())
        steps("tap 编辑", "tap 隐藏")
        // 隐藏 hides the widget showing "1 只".
        assertTrue(phone.screenText().toString(), "1 只" !in phone.screenText())
        steps("tap 下移", "scroll 添加组件", "tap 添加", "scroll 完成", "tap 完成")
        assertTrue(phone.screenText().toString(), before("月收入", "今日喂食"))
        // The moved order is still in place after the restart.
        steps("restart", "wait 2500")
        assertShows("月收入")
        assertTrue(phone.screenText().toString(), before("月收入", "今日喂食") && before("今日喂食", "月支出"))
        steps("scroll 1 只")
        // The widget added back through 添加 sits at the end, after 智能家居.
        assertTrue(phone.screenText().toString(), before("智能家居", "1 只"))
    }

    @Test
    fun theNotificationPanelMarksReadAndClears() {
        signIn("given message 13800138000 体验任务更新 新任务已发布", "given message 13800138000 反馈已回复 请查看回复")
        // Both seeded messages are unread, so the count shows 2.
        assertShows("通知 2")
        steps("tap 通知", "tap 反馈已回复", "wait 300")
        assertShows("未读 1 条")
        // The all-read state holds across a restart, and the messages are still there until 清空.
        steps("tap 全部已读", "tap 关闭", "wait 500", "restart", "wait 2500", "tap 通知")
        assertShows("未读 0 条")
        assertShows("体验任务更新")
        steps("tap 清空", "tap 关闭", "wait 500", "restart", "wait 2500", "tap 通知")
        assertShows("暂无通知")
    }
}

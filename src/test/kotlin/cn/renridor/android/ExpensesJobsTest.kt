/*
 * Robolectric UI tests of bookkeeping and of category management, driven through StartPhone text
 * steps after a password sign-in with one parrot, Kiwi. The first test records an expense and an
 * income, edits, searches, filters and deletes them, checking the totals and Home's monthly figure
 * after each change. The second test adds a category to the income list, after a duplicate is
 * refused in the expense list, and then deletes it.
 */
package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The bookkeeping and category jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ExpensesJobsTest {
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

    private fun signIn() = steps(
        "given user 13800138000 secret99", "given parrot 13800138000 Kiwi", "wait 2500", "tap 其他登录方式", "tap 密码登录",
        "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录", "wait 1000",
    )

    @Test
    fun keepsTheBooksOfThisMonth() {
        signIn()
        // An amount of 0 is refused before anything is saved.
        steps("scroll 收支管理", "tap 收支管理", "tap 记一笔", "type 请输入金额 = 0", "tap 保存支出")
        assertShows("请输入有效金额")
        // The expense is tied to Kiwi by picking the parrot in place of the 不关联鹦鹉 default.
        steps("type 请输入金额 = 35.5", "type 例如 购买主粮 = 购买主粮", "tap 不关联鹦鹉", "tap Kiwi", "tap 保存支出")
        assertShows("支出 ¥35.50")
        steps("tap 记一笔", "tap 收入", "tap 繁殖销售", "tap 鸟类销售", "type 请输入金额 = 120", "tap 保存收入")
        assertShows("收入 ¥120.00")
        // The balance is 120.00 − 35.50 = 84.50.
        assertShows("结余 ¥84.50")
        // The row shows today by the JVM's default zone, followed by the parrot's name.
        assertShows("${LocalDate.now()} · Kiwi")
        // The newest first: the income is edited, the expense stays.
        steps("tap 编辑", "type 请输入金额 = 150", "tap 保存收入")
        assertShows("+¥150.00")
        // Only the expense's description holds 主粮, so one row is left and the edited income is
        // hidden.
        steps("type 搜索说明、类别或鹦鹉 = 主粮")
        assertShows("共1条")
        assertShows("+¥150.00", shown = false)
        // Typing nothing clears the search. No category was tapped for the expense, yet it shows
        // under 食物 and not under 医疗.
        steps("type 搜索说明、类别或鹦鹉 = ", "tap 医疗")
        assertShows("暂无收支记录")
        steps("tap 食物")
        assertShows("-¥35.50")
        // The first 删除 is the income's, since it is the newest row; the dialog names its kind and
        // amount.
        steps("tap 全部类别", "tap 删除")
        assertShows("确定删除这条收入记录（¥150.00）")
        steps("tap 取消")
        assertShows("共2条")
        steps("tap 删除", "tap 确认删除")
        assertShows("共1条")
        assertShows("+¥150.00", shown = false)
        // With the income deleted, the month's income falls back to ¥0.00.
        assertShows("收入 ¥0.00")
        // Home's monthly figures follow the books.
        steps("back", "scroll 月支出")
        // Home's monthly expense shows the remaining ¥35.50.
        assertShows("¥35.50")
    }

    @Test
    fun addsAndDeletesACategory() {
        signIn()
        steps("tap 我的", "tap 设置", "tap 收支类别管理")
        assertShows("食物")
        // 食物 already exists in the expense list, so adding it again is refused.
        steps("tap 添加新类别", "type 请输入类别名称 = 食物", "tap 确定")
        assertShows("该类别已存在")
        steps("tap 收入类别")
        assertShows("繁殖销售")
        steps("tap 添加新类别", "type 请输入类别名称 = 鸟展奖金", "tap 确定")
        assertShows("添加成功")
        assertShows("鸟展奖金")
        // The 删除 tapped removes the category just added.
        steps("tap 删除")
        assertShows("删除成功")
        assertShows("鸟展奖金", shown = false)
    }
}

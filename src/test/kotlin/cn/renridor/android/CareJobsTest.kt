/*
 * Robolectric UI tests that drive MainActivity through StartPhone with plain-text steps. Each test
 * first seeds the cloud with "given" steps and then signs in with a password, walking screens by
 * the visible texts it taps, types into and scrolls to. The checks read the whole screen text, so
 * a test passes on what the user would see rather than on internal state. These tests cover the
 * care guide for the account's own species, the weight-drop advice, and the wiki list with its
 * paging and read count.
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

/** The care guide, smart care advice and wiki jobs, from Home's quick actions as the phone's user does them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CareJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    /**
     * Passes each step string to phone.perform, in the order given.
     */
    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    /**
     * Matches substrings, so "1 阅读" is found inside a longer text too.
     */
    private fun shows(text: String) = phone.screenText().any { text in it }
    private fun assertShows(text: String, shown: Boolean = true) {
        // A timeout is swallowed here so that the assertEquals below fails instead, with the full
        // screen text as its message.
        runCatching { compose.waitUntil(5_000) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /**
     * The account owns two parrots of different species, so the guide has two species to list and
     * one page to narrow to.
     */
    private fun signIn() = steps(
        "given user 13800138000 secret99", "given parrot 13800138000 Kiwi 虎皮鹦鹉", "given parrot 13800138000 Mango 玄凤鹦鹉",
        "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99",
        "tap 我已阅读并同意", "tap 登录", "wait 1000",
    )

    @Test
    fun careGuideShowsTheSpeciesOfTheAccount() {
        signIn()
        // Opened from the feedback page's question (Home's quick action opens it in the advice test).
        steps("tap 我的", "tap 帮助反馈", "scroll 在哪里查看养护知识", "tap 在哪里查看养护知识", "tap 查看养护指南")
        assertShows("你的虎皮鹦鹉：Kiwi")
        assertShows("你的玄凤鹦鹉：Mango")
        // Only the species the account owns are listed; no parrot of this species was seeded.
        assertShows("非洲灰鹦鹉养护要点", shown = false)
        steps("tap 虎皮鹦鹉养护要点")
        // Once one species' page is open, the other parrot's line no longer shows.
        assertShows("你的玄凤鹦鹉：Mango", shown = false)
        assertShows("成鸟参考体重约 35 克")
        // Without the network the page says why it is empty, rather than that there is no guide.
        steps("back", "offline", "tap 查看养护指南", "wait 500")
        // With the network off, the connection error text shows where the guide would be.
        assertShows("Failed to connect")
        assertShows("暂无护理指南", shown = false)
    }

    @Test
    fun smartAdviceNoticesAWeightDrop() {
        steps("given user 13800138000 secret99", "given parrot 13800138000 Kiwi 虎皮鹦鹉")
        // The two weights 36 and 31 give a drop of 5 / 36 = 13.9%, which the advice shows as 14%.
        steps("given record 13800138000 Kiwi health weight=36", "given record 13800138000 Kiwi health weight=31")
        steps("wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99")
        steps("tap 我已阅读并同意", "tap 登录", "wait 1000", "scroll 养护指南", "tap 养护指南", "wait 500", "swipe 智能建议", "tap 智能建议")
        assertShows("体重从 36 克降到 31 克（下降 14%）")
        // No feeding record was seeded, so the seven-day feeding note appears.
        assertShows("近 7 天没有喂食记录")
    }

    @Test
    fun wikiPagesOnAndCountsAnOpenedArticle() {
        (1..11).forEach { phone.perform("given article 文章$it 摘要$it") }
        signIn()
        steps("scroll 孵化管理", "tap 鹦鹉百科")
        assertShows("今日推荐")
        steps("wait 500", "scroll 加载更多")
        assertShows("文章10")
        // The first page stops before 文章11; after 加载更多 it shows, and the button disappears once
        // nothing is left to load.
        assertShows("文章11", shown = false)
        steps("tap 加载更多", "wait 500", "scroll 文章11")
        assertShows("文章11")
        assertShows("加载更多", shown = false)
        steps("tap 文章11", "browser")
        // The opened article goes to the cloud's /wiki/ path, and the page fetched there carries
        // the article title as its h1.
        assertTrue(phone.browsed.orEmpty(), phone.browsed.orEmpty().startsWith("${phone.cloud.rootUrl}/wiki/"))
        assertTrue(phone.browsedPage.orEmpty(), "<h1>文章11</h1>" in phone.browsedPage.orEmpty())
        // Opening the article once makes its count read 1.
        assertShows("1 阅读")
        // The cloud counted it: the list opened again shows the count it keeps.
        steps("back", "scroll 孵化管理", "tap 鹦鹉百科", "wait 500", "scroll 加载更多", "tap 加载更多", "scroll 文章11")
        assertShows("1 阅读")
    }
}

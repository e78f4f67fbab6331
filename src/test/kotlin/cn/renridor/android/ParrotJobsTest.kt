/*
 * Drives the Parrots tab from start to finish. Each test seeds accounts, parrots and records
 * through phone.cloud, signs in by password, and feeds step strings to phone.perform in order. It
 * then reads the outcome back from phone.screenText(). Every test seeds its data before it signs
 * in. Unlike the other job tests, shows here passes only when a screen text equals the whole
 * string, not when it merely contains it.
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

/** The Parrots tab's jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ParrotJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Built from the compose rule and closed after each test; every helper below goes through it.
     */
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    /**
     * Whole-text match: "共 2 只" passes only if some screen text is exactly that, so a count inside
     * a longer line would not count.
     */
    private fun shows(text: String) = phone.screenText().any { text == it }
    private fun assertShows(text: String, shown: Boolean = true) {
        // runCatching swallows the wait's timeout, so the assertion below is what fails. Its
        // message lists every screen text.
        runCatching { compose.waitUntil(5_000) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /** Signs [phoneNumber] in with its password and opens the Parrots tab. */
    private fun signInToParrots(phoneNumber: String) = steps(
        "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = $phoneNumber", "type 请输入密码 = secret99",
        "tap 我已阅读并同意", "tap 登录", "wait 1000", "tap 鹦鹉", "wait 500",
    )

    /**
     * Adds an account with the password every sign-in here types. The default number is the one
     * the single-account tests sign in with, and the returned value is what addParrot takes.
     */
    private fun owner(phoneNumber: String = "13800138000") = phone.cloud.addUser(phoneNumber, "secret99")

    @Test
    fun refusesAnEmptyNameThenAddsTwoParrotsOneWithAPhoto() {
        owner()
        signInToParrots("13800138000")
        // Saves with a species picked but no name, so the name-required message must show and the
        // form stays open for the next steps.
        steps("tap + 添加鹦鹉", "tap 请选择品种", "tap 虎皮鹦鹉", "tap 保存")
        assertShows("请输入鹦鹉名字")
        steps("type 给您的鹦鹉起个可爱的名字 = 小绿", "tap 从相册选择", "photo", "wait 300", "tap 保存", "wait 500")
        // The second parrot takes its picture from the camera and the first from the album, so
        // both sources are covered before the count must read 共 2 只.
        steps("tap + 添加鹦鹉", "type 给您的鹦鹉起个可爱的名字 = 阿黄", "tap 请选择品种", "tap 玄凤鹦鹉", "tap 拍照", "camera", "tap 保存")
        assertShows("共 2 只")
        assertShows("玄凤鹦鹉")
        assertShows("虎皮鹦鹉")
    }

    @Test
    fun filtersBySpeciesAndStatus() {
        val user = owner()
        phone.cloud.addParrot(user, "小绿", speciesName = "虎皮鹦鹉")
        val sick = phone.cloud.addParrot(user, "阿黄", speciesName = "玄凤鹦鹉")
        // 阿黄 is made sick through a health record whose health_status is sick; the status filter
        // below must find it from that.
        phone.cloud.addRecord(sick, "health", "2026-01-05", mapOf("health_status" to "sick"))
        signInToParrots("13800138000")
        // With the species filter on 虎皮鹦鹉, only 小绿 is left: the count must read 共 1 只 and 阿黄 must
        // be gone.
        steps("tap 全部品种 ▾", "tap 虎皮鹦鹉")
        assertShows("共 1 只")
        assertShows("阿黄", shown = false)
        // The picked species replaces the 全部品种 label, so the dropdown is reopened by its new text
        // and reset to all species. The list is then filtered by the 生病 status alone.
        steps("tap 虎皮鹦鹉 ▾", "tap 全部品种", "tap 状态 ▾", "tap 生病")
        assertShows("阿黄")
        assertShows("小绿", shown = false)
    }

    @Test
    fun opensADetailAndEditsTheWeight() {
        // Weight 35.0 is seeded, and the detail line must show it as 35g, with 未知 in the middle
        // slot.
        phone.cloud.addParrot(owner(), "小绿", speciesName = "虎皮鹦鹉", weight = 35.0)
        signInToParrots("13800138000")
        steps("tap 小绿", "wait 500")
        assertShows("虎皮鹦鹉 · 未知 · 35g")
        // The weight field is found by its current text 35 and typed over with 36.5. The field and
        // the save button are each scrolled into view before use.
        steps("tap 编辑", "scroll 体重（可选，g）", "type 35 = 36.5", "scroll 保存修改", "tap 保存修改", "wait 500")
        assertShows("虎皮鹦鹉 · 未知 · 36.5g")
        // Back on the list, some screen text must be exactly 36.5g, so the edited weight shows
        // there as a text of its own.
        steps("back", "wait 500")
        assertShows("36.5g")
    }

    @Test
    fun deletesAParrotAfterConfirming() {
        val user = owner()
        phone.cloud.addParrot(user, "小绿")
        phone.cloud.addParrot(user, "阿黄")
        signInToParrots("13800138000")
        // Cancelling the confirmation must leave 阿黄 in place. Only the second delete, once
        // confirmed, removes it and drops the count to 共 1 只.
        steps("tap 阿黄", "wait 500", "tap 删除", "tap 取消")
        assertShows("阿黄")
        steps("tap 删除", "tap 确认删除", "wait 500")
        assertShows("共 1 只")
        assertShows("阿黄", shown = false)
    }

    @Test
    fun transfersByCodeAndTheSecondAccountClaimsIt() {
        phone.cloud.addParrot(owner(), "小绿")
        owner("13900139000")
        signInToParrots("13800138000")
        // The first account generates a transfer code for 小绿, and then clear runs before the
        // second account signs in with the same helper.
        steps("tap 小绿", "wait 500", "tap 过户", "tap 过户码", "tap 生成过户码", "wait 300", "tap 完成", "clear")
        signInToParrots("13900139000")
        // A made-up code must be refused with the invalid-or-expired message before the real one
        // is tried.
        steps("tap + 添加鹦鹉", "tap 过户码认领", "type 请输入对方提供的过户码 = WRONG000", "tap 认领")
        assertShows("过户码无效或已过期")
        // The field is found by the refused text WRONG000 and typed over with {transfer}. The
        // claimed 小绿 must then be the second account's only parrot.
        steps("type WRONG000 = {transfer}", "tap 认领", "wait 500")
        assertShows("小绿")
        assertShows("共 1 只")
    }
}

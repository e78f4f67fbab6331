/*
 * Drives record keeping: feedings for several parrots, health checks with weights, feed types,
 * edits with their operation log, membership-gated breeding and a hatch notification. signIn seeds
 * one account with 小蓝 and 小红, runs any given steps from the caller, signs in and refuses the
 * location prompt. Results are checked in three ways: on the records list reached by openRecords,
 * on detail rows through assertRow, or directly on phone.cloud. Where a job needs membership,
 * phone.cloud grants it partway through the test.
 */
package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The records' jobs, through MainActivity as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RecordJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    /**
     * Substring match: a record line passes if it merely contains the text.
     */
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to five seconds for [text] to show (or to go), as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true) {
        runCatching { compose.waitUntil(5_000) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }
    /** A row of the record's detail: [label] with [value] beside it. */
    private fun assertRow(label: String, value: String) {
        // zipWithNext pairs each screen text with the one after it. A row counts only when the
        // label is directly followed by its value, such as 体重 then 50g; a 50g elsewhere does not
        // pass.
        fun shown() = phone.screenText().zipWithNext().any { it == label to value }
        // The timeout is swallowed so that assertTrue fails instead, with every screen text as its
        // message.
        runCatching { compose.waitUntil(5_000) { shown() } }
        assertTrue(phone.screenText().toString(), shown())
    }

    /**
     * 小蓝 is added before 小红, which fixes the list order that the several-parrot health test picks
     * against.
     */
    private fun signIn(vararg given: String) = steps(
        "given user 13800138000 secret99", "given parrot 13800138000 小蓝", "given parrot 13800138000 小红", *given,
        "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99",
        "tap 我已阅读并同意", "tap 登录", "wait 800", "deny", // the home page asks for the location of its weather first
    )

    /**
     * Records are reached through the 鹦鹉 tab's 快捷记录 by type name, such as 喂食, 健康 or 繁殖, followed
     * by a wait for the list.
     */
    private fun openRecords(type: String) = steps("tap 鹦鹉", "tap 快捷记录", "tap $type", "wait 500")

    @Test
    fun feedsTwoParrotsOnceTheFormTakesTheAmount() {
        signIn()
        // Both parrots are picked for one feeding. abc as the weight must be refused, and the form
        // keeps its picks, so only the amount is retyped.
        steps("tap 添加记录", "wait 500", "tap 小蓝", "tap 小红", "tap 谷物种子", "type 请输入食物重量 = abc", "tap 保存记录")
        assertShows("请输入正确的食物量")
        steps("type 请输入食物重量 = 15", "tap 保存记录", "wait 800")
        openRecords("喂食")
        // One save with two parrots must list one line per parrot, each with the same food and
        // 15g.
        assertShows("小蓝 · 谷物种子 · 15g")
        assertShows("小红 · 谷物种子 · 15g")
    }

    @Test
    fun recordsAHealthCheckWithAWeightFromTheHelpPage() {
        signIn()
        // The help page's weight link opens the record form. 小红 is marked sick with a weight of
        // 48.5, which the health list must show on one line.
        steps("tap 我的", "tap 帮助反馈", "tap 如何记录鹦鹉体重？", "tap 去记录体重", "wait 500", "tap 小红", "tap 生病", "type 请输入体重 = 48.5", "tap 保存记录", "wait 800")
        openRecords("健康")
        assertShows("小红 · 生病 · 体重 48.5g")
    }

    @Test
    fun recordsTheHealthOfTheParrotShownAfterPickingSeveralForAFeeding() {
        signIn()
        // 小红 picked first, against the list's order: the health form shows it, and saves it.
        steps("tap 添加记录", "wait 500", "tap 小红", "tap 小蓝", "tap 健康", "type 请输入体重 = 48.5", "tap 保存记录", "wait 800")
        // Checked on the cloud: 小红 has exactly one health weight, 48.5, and 小蓝 has none, though
        // both were picked.
        assertEquals(listOf(48.5), phone.cloud.healthWeights("小红"))
        assertEquals(emptyList<Double>(), phone.cloud.healthWeights("小蓝"))
    }

    @Test
    fun addsAndDeletesAFeedTypeFromTheSettings() {
        signIn()
        // Adds 小米穗 under the 谷物种子 category; the success message and the new name must both show
        // before it is deleted.
        steps("tap 我的", "tap 设置", "tap 食物类型管理", "wait 500", "tap 添加食物类型", "type 请输入食物名称 = 小米穗", "tap 请选择类型", "tap 谷物种子", "tap 确定")
        assertShows("添加成功")
        assertShows("小米穗")
        steps("tap 删除")
        assertShows("删除成功")
        assertShows("小米穗", shown = false)
    }

    @Test
    fun editsARecordIntoItsOperationLogThenDeletesIt() {
        signIn("given record 13800138000 小红 health weight=48.5 health_status=sick")
        openRecords("健康")
        // Membership is granted after the list is open and before the record is edited.
        phone.cloud.grantMembership(phone.users.getValue("13800138000"))
        // The weight field is found by 48.5 and typed over with 50, and one album photo is added.
        // The log must then show both changes: 48.5g → 50g and a photo count of 0 → 1.
        steps("tap 健康记录", "wait 500", "tap 编辑记录", "type 48.5 = 50", "tap 相册", "photo", "tap 保存修改", "wait 800")
        assertRow("体重", "50g")
        assertShows("体重：48.5g → 50g")
        assertShows("照片数：0 → 1")
        // Confirming the delete must leave the health list empty.
        steps("tap 删除记录", "tap 删除", "wait 800")
        assertShows("暂无健康记录")
    }

    @Test
    fun keepsBreedingForMembersWithItsDatesAsEntered() {
        signIn()
        steps(
            "tap 添加记录", "wait 500", "tap 繁殖", "tap 公鸟", "tap 小蓝", "tap 母鸟", "tap 小红", "tap 配对日期", "date 2026-11-02",
            "tap 选择产蛋日期", "tap 产蛋日期", "date 2026-11-12", "tap 选择孵化日期", "tap 孵化日期", "date 2026-11-30", "tap 保存记录",
        )
        // Without membership, the save must be refused with the membership message, and no record
        // is kept.
        assertShows("繁殖记录是会员功能")
        phone.cloud.grantMembership(phone.users.getValue("13800138000"))
        // After the grant, the notice is dismissed and the same form is saved again. Each date
        // must then show in its detail row exactly as picked.
        steps("tap 知道了", "tap 保存记录", "wait 800")
        openRecords("繁殖")
        steps("tap 繁殖记录", "wait 500")
        assertRow("配对日期", "2026-11-02")
        assertRow("产蛋日期", "2026-11-12")
        assertRow("孵化日期", "2026-11-30")
    }

    @Test
    fun removesTheNestFromTheHatchNotificationAndEndsTheBreeding() {
        signIn("given breeding 小蓝 小红 2026-10-01 egg_count=4 expected_nest_removal_date=2026-12-10")
        // The notify step opens the hatch notification for the seeded breeding record, whose id
        // fills {record}. Confirming the nest removal must date it today.
        steps("notify type=breeding_hatch record_id={record}", "wait 800", "tap 申请拆除鸟窝", "tap 确认拆除", "wait 800")
        // Today comes from the test machine's clock and default zone, and both the removal row and
        // the ended line must carry that same date.
        val today = LocalDate.now().toString()
        assertRow("掏窝日期", today)
        assertShows("确认了掏窝")
        steps("back", "wait 500")
        openRecords("繁殖")
        // Ending the breeding from the list asks for confirmation, and the record must then read
        // as ended today.
        steps("tap 结束繁殖", "tap 确定", "wait 800")
        assertShows("已于 $today 结束")
    }
}

/*
 * Robolectric UI tests of incubation management, opened from Home after a password sign-in. The
 * tests add eggs and check each egg's derived dates, including hatch, candling and turning. They
 * then log a day and mark eggs hatched or failed before deleting one. assertShows scrolls the long
 * page to a text it expects to see, so the checks reach content below the fold.
 */
package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The incubation jobs, through MainActivity and Home's 孵化管理 as the phone's user does them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class IncubationJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to five seconds for [text] to show (scrolled to, as the page is long), as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true) {
        // A failed scroll while the text is absent is swallowed, and the wait retries. For shown =
        // false, only the screen-text check counts.
        runCatching { compose.waitUntil(5_000) { (shown && runCatching { phone.perform("scroll $text") }.isSuccess) || shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    private fun openIncubation() = steps(
        "given user 13800138000 secret99", "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000",
        "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录", "wait 1000", "tap 孵化管理", "wait 500",
    )

    /**
     * The extra steps go between the date and the final tap, for example a species.
     */
    private fun addEgg(label: String, laidDate: String, vararg more: String) {
        steps("tap 添加孵化蛋", "type 例如 A1 = $label", "type yyyy-MM-dd = $laidDate", *more, "tap 添加孵化蛋")
        assertShows("已添加 $label")
    }

    @Test
    fun addsEggsWithTheirHatchDatesAndCalendarThenLogsADay() {
        openIncubation()
        // The date is typed into the yyyy-MM-dd HH:mm field, leaving the laid date empty and
        // causing the error.
        steps("tap 添加孵化蛋", "type 例如 A1 = A1", "type yyyy-MM-dd HH:mm = 2025-05-02 08:00", "tap 虎皮鹦鹉", "tap 添加孵化蛋")
        assertShows("添加失败：请填写产蛋日期")
        steps("type yyyy-MM-dd = 2025-05-01", "tap 添加孵化蛋")
        assertShows("已添加 A1")
        addEgg("B1", "2025-06-01", "tap 玄凤鹦鹉")
        steps("tap B1")
        // B1's expected hatch is Shanghai's today plus 19 days, not a date derived from its
        // 2025-06-01 laid date.
        assertShows("预计出雏：${LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(19)}")
        steps("scroll 产蛋：2025-05-01", "tap A1")
        // A1 was laid 2025-05-01: hatch falls on day 19 (05-20), candling on days 8 and 15, and
        // turning runs 05-03 to 05-16, which is 14 days counted inclusively.
        assertShows("预计出雏：2025-05-20")
        assertShows("照蛋日：2025-05-09、2025-05-16")
        assertShows("翻蛋日：2025-05-03 至 2025-05-16，共 14 天")
        // Tapping 9 picks 2025-05-09 in the calendar. "37,6" with a comma is refused as a
        // non-number.
        steps("scroll 添加日志", "tap 9", "type 例如 37.5 = 37,6", "tap 添加日志")
        assertShows("保存失败：温度和湿度请填写数字")
        steps("type 例如 37.5 = 37.6", "type 例如 55 = 52", "tap 本次已照蛋", "tap 添加日志")
        // The saved log line shows the date, both readings and the candling mark.
        assertShows("2025-05-09 · 37.6℃ · 52% · 照蛋")
        assertShows("每日日志（1）")
    }

    @Test
    fun marksOneEggHatchedAndOneFailedThenDeletesOne() {
        openIncubation()
        addEgg("A1", "2025-05-01")
        addEgg("B1", "2025-05-03")
        steps("tap 已出雏")
        // A1 ends up hatched and B1 failed, as the next check shows.
        assertShows("A1：已出雏")
        steps("tap 失败")
        assertShows("B1：失败")
        steps("tap 删除")
        assertShows("已删除 A1")
        // Deleting A1 removes its laid date, while B1's stays.
        assertShows("产蛋：2025-05-01", shown = false)
        assertShows("产蛋：2025-05-03")
    }
}

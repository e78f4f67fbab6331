package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.renridor.stubs.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Team collaboration's jobs, from the Profile tab as the phone's users do them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TeamJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    /**
     * This is a substring match against every text currently on screen.
     */
    private fun shows(text: String) = phone.screenText().any { text in it }
    private fun assertShows(text: String, shown: Boolean = true) {
        // It waits only when the text is expected. runCatching swallows the timeout, so a failure
        // is reported by the assertEquals below, with the whole screen text as its message.
        if (shown) runCatching { compose.waitUntil(5_000) { shows(text) } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /**
     * Signs in by password as the seeded account (secret99), then goes to the Profile tab (我的) and
     * opens 团队协作.
     */
    private fun openTeams(number: String) = steps(
        "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = $number", "type 请输入密码 = secret99",
        "tap 我已阅读并同意", "tap 登录", "wait 1000", "tap 我的", "wait 500", "tap 团队协作", "wait 800",
    )

    /** The team's paid level: test code alone sets it (nothing here takes a payment). */
    private fun upgradeTeams() {
        val teams = CloudStandIn::class.java.getDeclaredField("teams").apply { isAccessible = true }.get(phone.cloud) as Map<*, *>
        teams.values.forEach { it!!.javaClass.getMethod("setLevel", String::class.java).apply { isAccessible = true }.invoke(it, "basic") }
    }

    @Test
    fun aSecondAccountJoinsByInviteCodeSwitchesToTheTeamAndMovesAParrotIn() {
        steps("given user 13900139011 secret99", "given user 13700137011 secret99", "given parrot 13700137011 小黄 虎皮鹦鹉")
        openTeams("13900139011")
        steps("type 团队名称 = 鹦鹉之家", "tap 创建团队", "wait 800")
        assertShows("团队「鹦鹉之家」已创建")
        assertShows("邀请码：")
        steps("clear")
        openTeams("13700137011")
        steps("type 输入邀请码 = {invite}", "tap 加入团队", "wait 800")
        // The team is still free, so its cap of 1 is already filled by the creator and the join is
        // refused.
        assertShows("加入失败：该团队未开通团队会员，免费团队仅限创建者一人")
        upgradeTeams()
        // After the upgrade the join is tapped again without retyping the code.
        steps("tap 加入团队", "wait 1000")
        assertShows("已加入团队「鹦鹉之家」")
        // 共2人 counts the owner plus the account that just joined.
        assertShows("鹦鹉之家 · 共2人")
        steps("tap 鹦鹉之家", "wait 800")
        assertShows("已切换到团队「鹦鹉之家」")
        steps("tap 个人数据迁入团队", "wait 800")
        // 小黄 was seeded with no records, so the preview counts one parrot and zero records.
        assertShows("将把1只鹦鹉及其0条记录迁入团队「鹦鹉之家」")
        steps("tap 确认迁入团队", "wait 1000")
        assertShows("已迁入 1 只鹦鹉到团队「鹦鹉之家」")
        steps("back", "wait 300")
        assertShows("团队模式 · 鹦鹉之家")
        steps("tap 鹦鹉", "wait 800")
        assertShows("小黄")
    }

    @Test
    fun theOwnerMakesAMemberAdminAndMemberAgainButNotThemself() {
        steps("given user 13900139013 secret99", "given user 13700137013 secret99")
        openTeams("13900139013")
        steps("type 团队名称 = 鹦鹉小队", "tap 创建团队", "wait 800")
        assertShows("团队「鹦鹉小队」已创建")
        upgradeTeams()
        steps("clear")
        openTeams("13700137013")
        steps("type 输入邀请码 = {invite}", "tap 加入团队", "wait 1000")
        assertShows("已加入团队「鹦鹉小队」")
        steps("clear")
        openTeams("13900139013")
        // 用户7013 is the default nickname, built from the last four digits of 13700137013.
        assertShows("用户7013")
        // Each role shown once as the row's pill and once per chip: the owner's row (创建者) has no chips.
        val roleCounts = { listOf("创建者", "管理员", "成员").map { role -> phone.screenText().count { it == role } } }
        // Expect 1, 1, 2. The owner's row shows only its 创建者 pill. The member's row shows its 成员
        // pill plus the 管理员 and 成员 chips.
        assertEquals(phone.screenText().toString(), listOf(1, 1, 2), roleCounts())
        steps("tap 管理员", "wait 800")
        assertShows("已更新用户7013")
        // Once the member is admin, its pill reads 管理员, which gives 1, 2, 1.
        assertEquals(phone.screenText().toString(), listOf(1, 2, 1), roleCounts())
        steps("tap 成员", "wait 800")
        assertEquals(phone.screenText().toString(), listOf(1, 1, 2), roleCounts())
    }

    @Test
    fun anInvalidInviteCodeIsRefusedWithTheServersMessage() {
        steps("given user 13700137012 secret99")
        openTeams("13700137012")
        steps("type 输入邀请码 = nope42", "tap 加入团队", "wait 800")
        // The code was typed as nope42; the screen is expected to show it upper-cased in brackets.
        assertShows("[NOPE42]")
        assertShows("加入失败：邀请码无效，请向团队创建者确认")
        // The refusal leaves the account without a team, so the empty state stays.
        assertShows("暂无团队，可以创建或通过邀请码加入")
    }
}

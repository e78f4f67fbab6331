/*
 * Robolectric UI tests of the pairing calculator for 和尚鹦鹉, opened from Home. Member status is
 * granted by reflection on phone.cloud's users between seeding and sign-in. The tests pick each
 * parent's colour and splits, then read the offspring shares as adjacent screen texts. They also
 * save, delete and clear pairings, and show a free account the members-only prompt in place of a
 * result.
 */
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

/** The pairing calculator's jobs, from Home's quick action as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PairingJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    private fun assertShows(text: String, shown: Boolean = true) {
        if (shown) runCatching { compose.waitUntil(5_000) { shows(text) } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /** The account a paid membership: test code alone may do this, since the stand-in sells none. */
    private fun makeMember(number: String) {
        // The cloud's private users map is read by reflection. The getters and setters are looked
        // up on the class of its first value, and first throws if no user has that number.
        val users = CloudStandIn::class.java.getDeclaredField("users").apply { isAccessible = true }.get(phone.cloud) as Map<*, *>
        fun access(name: String, vararg types: Class<*>) = users.values.first()!!.javaClass.getMethod(name, *types).apply { isAccessible = true }
        val user = users.values.first { access("getPhone").invoke(it) == number }
        access("setTier", String::class.java).invoke(user, "pro")
    }

    private fun openCalculator(number: String, member: Boolean) {
        steps("given user $number secret99")
        // Membership is set after the user is seeded and before sign-in, so the login sees the
        // paid tier.
        if (member) makeMember(number)
        steps("wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = $number", "type 请输入密码 = secret99",
            "tap 我已阅读并同意", "tap 登录", "wait 1000", "tap 配对计算", "wait 500", "tap 请选择", "tap 和尚鹦鹉")
    }

    /**
     * Each split is tapped under its 携带 label, and 完成 closes the picker.
     */
    private fun parent(role: String, color: String, vararg splits: String) =
        steps("tap $role", color.let { "tap $it" }, *splits.map { "tap 携带$it" }.toTypedArray(), "tap 完成")

    /** The results on the screen show [label] with [percent] beside it. */
    private fun assertResult(label: String, percent: String) =
        assertEquals(phone.screenText().toString(), true, listOf(label, percent) in phone.screenText().windowed(2))

    @Test
    fun aRecessiveColourOnItsSplitGivesHalvesAndPairingsAreSavedDeletedAndCleared() {
        openCalculator("13900139001", member = true)
        steps("tap 开始计算")
        // Calculating before both colours are chosen gives this message.
        assertShows("无法计算：请先选择母鸟和公鸟的颜色")
        parent("母鸟 (Hen)", "蓝色")
        parent("公鸟 (Cock)", "绿色", "蓝化")
        steps("tap 开始计算", "wait 1000")
        // A blue hen and a green cock split for blue give 50% blue and 50% green split for blue.
        assertResult("蓝色", "50%")
        assertResult("绿色（携带蓝化）", "50%")
        steps("scroll 保存配对", "tap 保存配对", "wait 500")
        assertShows("配对已保存")
        // The saved pairing shows an estimated average price of ¥750.
        assertShows("预估均价 ¥750")
        steps("tap 计算器", "scroll 保存配对", "tap 保存配对", "wait 500", "tap 删除", "wait 500")
        // After a second save and one delete, a single 删除 is left, meaning one pairing remains
        // until 清空所有.
        assertEquals(1, phone.screenText().count { it == "删除" })
        steps("tap 清空所有", "wait 500")
        assertShows("暂无配对记录")
    }

    @Test
    fun aSexLinkedColourOnTheCockGivesSonsAndDaughtersApart() {
        openCalculator("13900139002", member = true)
        steps("tap 母鸟 (Hen)")
        assertShows("携带蓝化")
        // A hen's picker offers the 蓝化 split but not the 黄化 one.
        assertShows("携带黄化", shown = false)
        steps("tap 绿色", "tap 完成")
        parent("公鸟 (Cock)", "黄化")
        steps("tap 开始计算", "wait 1000")
        // A green hen and a 黄化 cock give 50% of each overall; split by sex, the sons are all green
        // split for 黄化 and the daughters all 黄化.
        assertResult("绿色（携带黄化）", "50%")
        assertResult("黄化", "50%")
        steps("scroll 公鸟后代")
        assertResult("绿色（携带黄化）", "100%")
        steps("scroll 母鸟后代")
        assertResult("黄化", "100%")
    }

    @Test
    fun aFreeAccountIsAskedToBecomeAMemberInsteadOfCalculating() {
        openCalculator("13900139003", member = false)
        parent("母鸟 (Hen)", "蓝色")
        parent("公鸟 (Cock)", "绿色", "蓝化")
        steps("tap 开始计算", "wait 500")
        // A free account gets the members-only prompt, and no result is computed.
        assertShows("配对计算为会员功能，开通会员后即可使用。")
        steps("tap 知道了")
        assertShows("会员功能", shown = false)
        // After 知道了, the results area shows its placeholder again.
        assertShows("点击上方“开始计算”后显示结果")
    }
}

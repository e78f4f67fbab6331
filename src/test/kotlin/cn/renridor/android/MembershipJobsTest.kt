/*
 * Robolectric UI tests of the membership center, reached from the Profile tab after a password
 * sign-in. One test buys a plan and finds the order still unpaid after a refresh. The other marks
 * the cloud's orders paid by reflection, so that the refresh raises the account to a paid
 * membership. The pending-order line, status label and tier mark are checked after each refresh.
 */
package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.renridor.stubs.CloudStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The membership center's jobs, from the Profile tab as the phone's user does them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MembershipJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /**
     * The wait happens only when a text is expected; a check for absence is immediate.
     */
    private fun assertShows(text: String, shown: Boolean = true) {
        if (shown) runCatching { compose.waitUntil(5_000) { shows(text) } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    private fun openMembershipCenter(number: String) = steps(
        "given user $number secret99", "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = $number",
        "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录", "wait 1000", "tap 我的", "wait 500", "tap 会员中心", "wait 800",
    )

    @Test
    fun theFreeStatusAndPlansShowAndAnOrderStaysUnpaidAfterARefresh() {
        openMembershipCenter("13800138001")
        assertShows("普通用户")
        assertShows("FREE")
        assertShows("个人会员年卡")
        assertShows("¥698")
        steps("tap 个人会员月卡", "wait 800", "browser")
        // The opened link is the cloud's /pay/ path on the loopback host, ending in an RD order
        // number.
        assertTrue(phone.browsed.orEmpty(), phone.browsed.orEmpty().matches(Regex("http://127\\.0\\.0\\.1:[0-9]+/pay/RD\\w+")))
        assertShows("待同步订单：个人会员月卡")
        steps("tap 刷新支付状态", "wait 800")
        // An unpaid refresh keeps the pending order and the free status.
        assertShows("订单尚未支付，完成支付后再刷新")
        assertShows("待同步订单：个人会员月卡")
        assertShows("普通用户")
    }

    /** A paid order raises the membership on the next refresh; test code alone marks it paid (nothing here takes a payment). */
    @Test
    fun aPaidOrderFoundByTheRefreshRaisesTheMembership() {
        openMembershipCenter("13800138002")
        steps("tap 个人会员年卡", "wait 800")
        // The cloud's private membershipOrders map is read by reflection, and each order's trade
        // state is set through setTradeState.
        val orders = CloudStandIn::class.java.getDeclaredField("membershipOrders").apply { isAccessible = true }.get(phone.cloud) as Map<*, *>
        orders.values.forEach { it!!.javaClass.getMethod("setTradeState", String::class.java).apply { isAccessible = true }.invoke(it, "SUCCESS") }
        steps("tap 刷新支付状态", "wait 1000")
        assertShows("支付成功，个人会员年卡已开通")
        assertShows("个人会员")
        assertShows("PRO")
        // After success, the pending-order line is gone.
        assertShows("待同步订单", shown = false)
    }
}

package cn.renridor.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Weighing on a stand and the stand without the cloud, from the Devices tab as the phone's user does it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class WeighingJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    private fun assertShows(text: String, shown: Boolean = true, millis: Long = 5_000) {
        // The wait ends once presence equals the expectation, so an expected absence is also
        // waited for, up to millis, before the assertion.
        runCatching { compose.waitUntil(millis) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /** Signs in with a parrot and a stand near the phone (the nearby-device access allowed), then opens [stand]. */
    private fun openStand(stand: String, vararg given: String) = steps(
        "given user 13800138000 secret99", "given parrot 13800138000 小太阳", "given online stand 13800138000 客厅站架",
        "given stand bound", *given, "wait 2500", "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000",
        "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录", "wait 500", "deny", "tap 设备", "tap 添加", "allow",
        "wait 500", "tap 关闭", "wait 1000", "tap $stand", "wait 3000",
    )

    @Test
    fun weighsAParrotOverBluetoothAndSavesOnlyASteadyWeightToIt() {
        openStand("客厅站架")
        // The first reading is unsteady, so the save tapped here must not reach the health
        // records.
        steps("tap 称重", "wait 2000", "scale 80 unsteady", "wait 1500", "tap 小太阳", "tap 保存本次体重", "wait 1000")
        assertShows("蓝牙已连接")
        assertShows("请保持稳定")
        assertShows("体重已加入健康档案", shown = false)
        // A steady reading of 95.5 is then saved.
        steps("scale 95.5", "wait 1500", "tap 保存本次体重", "wait 1500")
        assertShows("体重已加入健康档案")
        // The only stored weight is 95.5, which shows that the unsteady 80 was never saved.
        assertEquals(listOf(95.5), phone.cloud.healthWeights("小太阳"))
    }

    @Test
    fun weighsOverTheNetworkWithTheAutoRewardPaused() {
        openStand("阳台站架", "given online stand 13800138000 阳台站架")
        steps("tap 称重", "wait 3000", "scale 102.4", "wait 2000")
        assertShows("联网称重")
        assertShows("自动奖励已暂停，退出后自动恢复")
        steps("tap 小太阳", "tap 保存本次体重", "wait 1500")
        assertShows("已加入健康档案")
        // Exactly one health weight, 102.4, is stored, from the network weighing.
        assertEquals(listOf(102.4), phone.cloud.healthWeights("小太阳"))
    }

    @Test
    fun leavesTheAutoRewardOffWhenTheUserHadTurnedItOffBeforeWeighing() {
        openStand("阳台站架", "given online stand 13800138000 阳台站架")
        // The auto reward is turned off before weighing begins.
        steps("switch 自动奖励", "wait 1500")
        assertShows("自动奖励已停用")
        steps("tap 称重", "wait 3000")
        assertShows("联网称重")
        steps("back", "wait 3000")
        // Leaving the weighing must not turn the auto reward back on, since it was off before
        // weighing started.
        assertShows("自动奖励已停用")
    }

    @Test
    fun feedsTheStandOverBluetoothAloneWhileTheCloudCannotBeReached() {
        openStand("客厅站架")
        steps("wait 1000", "offline", "tap 刷新", "wait 3000", "tap 喂食", "wait 2500", "tap 开始喂食", "wait 500", "tap 开始喂食", "wait 1500")
        // The feeding starts even though the cloud is offline.
        assertShows("站架已开始喂食")
    }

    @Test
    fun sendsTheHomeWifiToTheStandOverBluetoothAlone() {
        openStand("客厅站架")
        steps("wait 1000", "offline", "tap 刷新", "wait 3000", "tap 设备信息", "wait 1500", "tap 连接 Wi-Fi", "wait 500",
            "tap 找不到网络？手动输入", "type Wi-Fi 名称 = Home", "type Wi-Fi 密码 = pass1234", "tap 连接 Wi-Fi", "wait 3000")
        // The Wi-Fi is sent to the stand while the cloud is offline.
        assertShows("家中 Wi-Fi 已连接。")
    }
}

/*
 * Drives a stand's detail from the Devices tab. It covers rename, manual feeding with its history,
 * a paused plan, automatic weighing, assistant volume, voice reminders, firmware update, a refused
 * request, speaking-practice content and Bluetooth position trim. openStand seeds an online stand
 * for one account, runs any extra given steps, signs in, refuses a permission prompt and opens
 * 客厅站架. Several pages load by calling the cloud, so fixed waits follow most taps.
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

/** A device's detail, opened from the Devices tab as the phone's user does it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StandDetailJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /**
     * millis sets how long to wait for the expected state before asserting.
     */
    private fun assertShows(text: String, shown: Boolean = true, millis: Long = 5_000) {
        runCatching { compose.waitUntil(millis) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /**
     * Extra given steps run after the user and stand exist, so they can refer to them.
     */
    private fun openStand(vararg given: String) = steps(
        "given user 13800138000 secret99", "given online stand 13800138000 客厅站架", *given, "wait 2500",
        "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99",
        "tap 我已阅读并同意", "tap 登录", "wait 500", "deny", "tap 设备", "wait 1000", "tap 客厅站架", "wait 1500",
    )

    @Test
    fun opensAnOnlineStandAndRenamesIt() {
        openStand()
        assertShows("自动奖励已启用")
        assertShows("在线")
        // The new name must show on the detail and then on the device list after back.
        steps("tap 重命名", "type 设备名称 = 阳台站架", "tap 保存")
        assertShows("阳台站架")
        steps("back")
        assertShows("智能设备")
        assertShows("阳台站架")
    }

    @Test
    fun feedsByHandAfterTheConfirmationAndListsItInTheHistory() {
        openStand()
        // The first 开始喂食 only opens the confirmation; the second sends the feed. The run must
        // finish with 1/1 actions and be listed in the history.
        steps("tap 喂食", "wait 1500", "tap 开始喂食")
        assertShows("确认本次喂食")
        steps("tap 开始喂食", "wait 3000")
        assertShows("已完成 · 1/1 次动作")
        steps("tap 喂食记录")
        assertShows("完成 1 / 1 次动作")
    }

    @Test
    fun savesAFeedingPlanPaused() {
        // The plan is seeded enabled; switching its 07:30 row must pause it, and reopening the
        // page must still show 已暂停.
        openStand("given plan 07:30 2")
        steps("tap 喂食", "wait 1500", "tap 定时计划")
        assertShows("已启用")
        steps("switch 07:30", "wait 1500")
        assertShows("已暂停")
        steps("back", "tap 喂食", "wait 1500", "tap 定时计划")
        assertShows("已暂停")
    }

    @Test
    fun turnsAutoWeightOnAndAssignsAPendingWeighingToAParrot() {
        openStand("given parrot 13800138000 小太阳")
        // Enabling automatic weight asks for confirmation. The weigh step then leaves a pending
        // reading of 62.5 g.
        steps("tap 自动体重", "wait 1500", "switch 自动记录体重", "tap 开启", "wait 1500", "weigh 62.5", "wait 2000")
        assertShows("62.5 g")
        // Assigning the reading to 小太阳 and saving must empty the pending list and add a row
        // starting 小太阳 ·.
        steps("tap 选择鹦鹉", "tap 小太阳", "tap 确认", "tap 确认保存", "wait 1500")
        assertShows("暂无待确认称重")
        assertShows("小太阳 ·")
    }

    @Test
    fun changesTheAssistantVolume() {
        openStand()
        // Sliding the base volume to 70 must be reflected in the current playback volume line as
        // 70%.
        steps("tap 小智助手", "wait 2000", "slide 小智基准音量 = 70", "wait 1500")
        assertShows("当前播放音量：70%")
    }

    @Test
    fun savesAVoiceReminderTime() {
        openStand()
        // The new 07:45 time is saved, and the page is left and reopened, so the check reads it
        // back from the page's fresh load.
        steps("tap 语音提醒", "wait 2000", "tap 定时提醒", "tap 修改", "time 07:45", "tap 保存", "wait 1500", "back")
        steps("tap 语音提醒", "wait 2000", "tap 定时提醒")
        assertShows("07:45")
    }

    @Test
    fun updatesTheFirmwareOnceAutoUpdateIsOnAndShowsItsProgress() {
        openStand()
        // Turning on auto update must start a download, and after a further nine seconds the
        // version 0.8.121 must show.
        steps("tap 固件更新", "wait 1500", "switch 自动更新", "wait 2000")
        assertShows("正在下载固件")
        steps("wait 9000")
        assertShows("0.8.121")
    }

    @Test
    fun showsTheMessageOfARequestTheServerRefuses() {
        openStand()
        // With the stand taken offline, the confirmed feed must show the server's own refusal
        // message.
        steps("stand offline", "tap 喂食", "wait 1500", "tap 开始喂食", "tap 开始喂食")
        assertShows("站架当前不在线，本次未发送")
    }

    @Test
    fun keepsSpeakingPracticeMaterialsAGroupAndAPlanForAnAdmin() {
        openStand("given admin 13800138000")
        // A material with no name must be refused before any content is created.
        steps("tap 学说话陪练", "wait 1500", "tap 素材", "tap 新建素材", "tap 保存", "wait 1000")
        assertShows("请输入素材名称")
        // Builds two materials, a group holding both, and a plan at 07:30 for that group. The page
        // is then reopened so the plan line must read 07:30 · 早安.
        steps("tap 完成", "back", "tap 学说话陪练", "wait 1500", "tap 素材",
            "tap 新建素材", "type 名称 = 你好", "type 内容 = 你好呀", "tap 保存", "wait 1000",
            "tap 新建素材", "type 名称 = 口哨", "tap 来源：小智", "tap 上传音频", "tap 选择音频", "photo", "wait 1000",
            "tap 素材组", "tap 新建素材组", "type 名称 = 早安", "switch 你好", "switch 口哨", "tap 保存", "wait 1000",
            "tap 训练计划", "tap 新建训练计划", "tap 时间：10:00", "time 07:30", "tap 保存", "wait 1000",
            "back", "tap 学说话陪练", "wait 1500")
        assertShows("07:30 · 早安")
        steps("tap 素材")
        assertShows("口哨")
        // Deleting the first material must remove 你好 while 口哨 stays.
        steps("tap 删除", "tap 删除素材", "wait 1000")
        assertShows("你好", shown = false)
        assertShows("口哨")
    }

    @Test
    fun trimsTheDispensePositionOverBluetoothAndSavesIt() {
        // Like openStand, but with the stand bound and the add flow opened and closed, allowing
        // its permission, before the stand's care settings start the Bluetooth trim.
        steps(
            "given user 13800138000 secret99", "given online stand 13800138000 客厅站架", "given stand bound", "wait 2500",
            "tap 其他登录方式", "tap 密码登录", "type 请输入用户名 = 13800138000", "type 请输入密码 = secret99",
            "tap 我已阅读并同意", "tap 登录", "wait 500", "deny", "tap 设备", "wait 1000", "tap 添加", "allow", "wait 1000",
            "tap 关闭", "tap 客厅站架", "wait 1500", "tap 照护设置", "wait 1000", "tap 出料位置微调", "tap 连接并开始", "wait 6000",
        )
        // Rewards must read as paused while the trim is connected.
        assertShows("已暂停奖励")
        // One forward step is saved, and the save must be confirmed with the position shown as
        // 135.5°.
        steps("tap 出料位", "tap 前进 +", "wait 1000", "tap 保存位置", "wait 2000")
        assertShows("位置已保存")
        assertShows("135.5°")
    }
}

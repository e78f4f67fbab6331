/*
 * Drives the Home Assistant setup from Profile's settings and its 智能家居 card on Home.
 * openSmartHomeSettings signs in, opens the setup page and can save the address and token; add
 * registers one entity at a time; openHomeCard returns to Home and scrolls to the card. The
 * history check renders real pixels, so it needs the native graphics mode set on the class. It
 * matches the green of PkTheme.primaryGreen exactly in a screenshot.
 */
package cn.renridor.android

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The smart-home jobs from Profile's settings and Home's 智能家居 card, against the stand-ins and a Home Assistant here. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SmartHomeJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val phone = StartPhone(compose)

    @After
    fun close() = phone.close()

    private fun steps(vararg steps: String) = steps.forEach(phone::perform)
    private fun shows(text: String) = phone.screenText().any { text in it }
    /** Waits up to five seconds for [text] to show, as the app's calls take their time. */
    private fun assertShows(text: String, shown: Boolean = true) {
        runCatching { compose.waitUntil(5_000) { shows(text) == shown } }
        assertEquals(phone.screenText().toString(), shown, shows(text))
    }

    /**
     * The page must read 未配置 first. With configure set, the {homeassistant} address and the token
     * given to homeassistant are saved, and the page must confirm with 已保存并连接.
     */
    private fun openSmartHomeSettings(configure: Boolean) {
        steps("given user 13900139000 secret99", "given homeassistant llat-home-01", "wait 2500", "tap 其他登录方式", "tap 密码登录",
            "type 请输入用户名 = 13900139000", "type 请输入密码 = secret99", "tap 我已阅读并同意", "tap 登录")
        assertShows("我的")
        steps("tap 我的", "tap 设置", "tap 智能家居")
        assertShows("未配置")
        if (configure) {
            steps("type 例如 http://192.168.1.100:8123 = {homeassistant}", "type 请粘贴长期访问令牌 = llat-home-01", "tap 保存并连接")
            assertShows("已保存并连接")
        }
    }

    /**
     * The name is typed only when one is given, so an entity can be added under whatever name the
     * app gives it.
     */
    private fun add(entityId: String, name: String = "") {
        if (name.isNotEmpty()) steps("type 给设备起个名字 = $name")
        steps("type 如 sensor.home_temperature = $entityId", "tap 添加设备")
        assertShows("已添加")
    }

    private fun openHomeCard() {
        // Two backs leave the smart-home page and settings, so 首页 is reachable before the card is
        // scrolled into view.
        steps("back", "back", "tap 首页", "wait 1000", "scroll 智能家居")
    }

    @Test
    fun savesTheAddressAndTokenAfterABlankAddressAndAWrongTokenAreRefused() {
        openSmartHomeSettings(configure = false)
        steps("tap 保存并连接")
        // A blank address must be refused before any token is tried.
        assertShows("请输入服务器地址")
        steps("type 例如 http://192.168.1.100:8123 = {homeassistant}", "type 请粘贴长期访问令牌 = not-the-token", "tap 保存并连接")
        // A token other than the one given must be refused, and the page must stay 未配置.
        assertShows("Home Assistant 拒绝了该访问令牌")
        assertShows("未配置")
        steps("type 请粘贴长期访问令牌 = llat-home-01", "tap 保存并连接")
        assertShows("已配置")
        steps("back", "tap 智能家居")
        assertShows("已保存令牌，重新输入可覆盖")
        // On reopening, the token is not shown again, and the saved loopback address with its port
        // must appear within a screen text.
        assertShows("[http://127.0.0.1:")
    }

    @Test
    fun showsTwoAddedEntitiesOnHomeWithTheirStatesAndHistoryLines() {
        openSmartHomeSettings(configure = true)
        steps("type 如 sensor.home_temperature = 客厅温度", "tap 添加设备")
        // 客厅温度 is typed as an entity id and must be refused for its format before the real ids are
        // added.
        assertShows("实体ID格式不正确")
        add("sensor.living_room_humidity", "客厅湿度")
        add("switch.bird_room_lamp")
        openHomeCard()
        assertShows("客厅湿度")
        // The humidity state must be a whole text of digits, a space and a percent sign, such as
        // 45 %.
        assertTrue(phone.screenText().toString(), phone.screenText().any { Regex("^\\d+ %$").matches(it) })
        // The lamp, added without a name, must show as 鸟房灯 with a state text of exactly on or off.
        assertTrue(phone.screenText().toString(), shows("鸟房灯") && phone.screenText().any { it == "on" || it == "off" })
        // Each row draws its 24-hour history, once loaded, as a green line between its name and its state.
        val drawn = (1..20).any { attempt ->
            if (attempt > 1) steps("wait 250")
            // Up to twenty screenshots are taken, 250 ms apart after the first, until both rows
            // pass.
            steps("shot smart-home-card")
            // The shot step writes this file, and it is decoded into a Bitmap to read pixels.
            val shot = File("target/start/smart-home-card.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            // For each row, every pixel to the right of the name's window bounds and inside its
            // vertical span is checked. More than 20 pixels exactly matching the theme green means
            // its line is drawn.
            listOf("客厅湿度", "鸟房灯").all { name ->
                val row = compose.onNode(hasText(name), useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
                (row.right.toInt() until shot.width).sumOf { x ->
                    (row.top.toInt() until row.bottom.toInt()).count { y -> shot.getPixel(x, y) == PkTheme.primaryGreen.toArgb() }
                } > 20
            }
        }
        assertTrue("no history lines", drawn)
    }

    @Test
    fun deletesAnEntityThatHomeAssistantLacks() {
        openSmartHomeSettings(configure = true)
        add("sensor.garage_temperature", "车库温度")
        add("sensor.bird_room_temperature", "鸟房温度")
        // Only the garage entity fails to load, so scrolling down must bring up 获取失败.
        steps("scroll 鸟房温度", "wait 300")
        assertShows("获取失败")
        // Deleting must remove 车库温度 from settings and from Home's card, while 鸟房温度 stays in both.
        steps("tap 删除")
        assertShows("已删除")
        assertShows("车库温度", shown = false)
        openHomeCard()
        assertShows("鸟房温度")
        assertShows("车库温度", shown = false)
    }
}

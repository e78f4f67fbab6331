package cn.renridor.android

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import cn.renridor.stubs.CloudStandIn
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The statistics job. No callback or row of the app opens StatisticsScreen, so the test composes it
 * in MainActivity's window, against the cloud stand-in's stored parrots, records and expenses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StatisticsJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * This runs once per test instance, so each test gets a fresh in-memory cloud whose address is
     * set before the client in the test body exists.
     */
    private val cloud = CloudStandIn().start().also { System.setProperty("renridor.standInUrl", it.rootUrl) }

    @After
    fun stop() = cloud.stop()

    @Test
    fun showsTheFiguresOfTheStoredData() {
        val owner = cloud.addUser("13700137000", password = "secret1")
        val kiwi = cloud.addParrot(owner, "Kiwi", speciesName = "玄凤", weight = 90.0)
        val mango = cloud.addParrot(owner, "Mango", speciesName = "玄凤", weight = 100.0)
        cloud.addParrot(owner, "Sunny", speciesName = "小太阳")
        val today = LocalDate.now().toString()
        cloud.addRecord(kiwi, "feeding", today, mapOf("feed_type_name" to "滋养丸"))
        cloud.addRecord(mango, "feeding", today, mapOf("feed_type_name" to "滋养丸"))
        cloud.addRecord(mango, "feeding", today, mapOf("feed_type_name" to "小米"))
        cloud.addRecord(mango, "health", today, mapOf("health_status" to "sick", "weight" to 110.0))
        // The session store sits on the Robolectric application, so the login below is kept the
        // way the app keeps it.
        val client = RenriDorApiClient(AndroidSessionStore(RuntimeEnvironment.getApplication()))
        val user = runBlocking {
            client.passwordLogin("13700137000", "secret1").also { user ->
                val headers = CompatibilityHeaders.from(user)
                // The two expenses total 30 + 20 = 50, so food is 30 / 50 = 60% and medical is
                // 40%, as the later checks expect.
                client.createExpense("food", 30.0, "主粮", today, kiwi, headers)
                client.createExpense("medical", 20.0, "", today, null, headers)
                client.createIncome("bird_sale", 100.0, "", today, null, headers)
            }
        }
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            it.setContent { StatisticsScreen(client, user, MainTabSessionCache(), 0) }
        }
        // The screen loads its data after composing, so the test waits up to 5 s for a species
        // name to appear before reading any figure.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("玄凤")).fetchSemanticsNodes().isNotEmpty() }
        // Three parrots, two healthy (Mango's last health record says sick), three feedings today,
        // the average of the latest weights 90 and 110.
        listOf("3", "2", "100g", "2只", "67%", "小太阳", "33%").forEach { compose.onAllNodes(hasText(it))[0].assertExists() }
        // Each row is scrolled to before it is checked, so rows further down the list are on
        // screen when asserted.
        val list = compose.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("Mango"))
        list.performScrollToNode(hasText("本月收入 ¥100.00 · 本月支出 ¥50.00"))
        listOf("食物", "¥30.00", "60%", "医疗", "¥20.00", "40%").forEach { compose.onNodeWithText(it).assertExists() }
        list.performScrollToNode(hasText("小米"))
        // 滋养丸 was fed to both Kiwi and Mango (2次), and 小米 only to Mango (1次).
        listOf("滋养丸", "2次", "1次").forEach { compose.onNodeWithText(it).assertExists() }
    }
}

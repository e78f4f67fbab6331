/*
 * Robolectric tests that compose HomeScreen directly, against a logged-in client, and record where
 * its callbacks lead. The other tests check the widget-ordering rules without any UI: moves step
 * over hidden widgets, adding a widget puts it last, and a stored order drops unknown names. The
 * last test checks that current weather comes from the Open-Meteo path when the cloud refuses the
 * request.
 */
package cn.renridor.android

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HomeScreen as MainShell composes it, with callbacks that record where it goes; and the rules its widgets and weather rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val phone = StartPhone(compose)
    /**
     * One client serves both the login and HomeScreen, with its session kept in the Robolectric
     * application's storage.
     */
    private val client = RenriDorApiClient(sessionStorage = AndroidSessionStore(RuntimeEnvironment.getApplication()))

    init {
        // The app's manifest has no ComponentActivity, which the compose rule hosts the screen in.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    @After
    fun close() = phone.close()

    @Test
    fun theChecklistsActionOpensANewRecordOrTheBreedingRecord() {
        listOf("user 13800138000 secret99", "parrot 13800138000 小绿", "record 13800138000 小绿 feeding",
            "record 13800138000 小绿 breeding expected_hatch_date=2020-01-01").forEach { phone.perform("given $it") }
        val user = runBlocking { client.passwordLogin("13800138000", "secret99") }
        val added = mutableListOf<RecordDraftType>()
        val opened = mutableListOf<RecordRoute>()
        compose.setContent {
            // Only two callbacks record: the one taking a RecordDraftType and the last one, taking
            // a RecordRoute. The rest do nothing.
            HomeScreen(client, user, HomeSessionCache(), 0, {}, {}, {}, {}, {}, {}, {}, { added += it }, {}, {}, {}, {}, { opened += it })
        }
        // performClick throws until the node exists, so the wait ends on the first click that
        // succeeds.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("任务").performClick() }.isSuccess }
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("清洁鸟笼").performClick() }.isSuccess }
        compose.onNodeWithText("记录今日喂食").performClick()
        compose.onNodeWithText("小绿的蛋到了预计孵化日").performClick()
        // added holds Cleaning alone, so the tap on 记录今日喂食 sent no draft.
        assertEquals(listOf(RecordDraftType.Cleaning), added)
        assertEquals("breeding", opened.single().type)
    }

    @Test
    fun widgetsMovePastHiddenOnesAndAStoredLayoutTakesNewWidgets() {
        val order = mutableStateOf(HomeWidgetID.entries.toList())
        val hidden = mutableStateOf(setOf(HomeWidgetID.MonthlyIncome))
        // MonthlyIncome is hidden, so both moves step over it to the next visible widget.
        moveHomeWidget(order, hidden, HomeWidgetID.FeedingToday, 1)
        moveHomeWidget(order, hidden, HomeWidgetID.Parrots, -1)
        assertEquals(listOf(HomeWidgetID.Parrots, HomeWidgetID.MonthlyExpense, HomeWidgetID.MonthlyIncome, HomeWidgetID.FeedingToday), order.value.take(4))
        addHomeWidget(order, hidden, HomeWidgetID.MonthlyIncome)
        // Adding a widget places it last in the order.
        assertEquals(HomeWidgetID.MonthlyIncome, order.value.last())
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("home_widgets", 0).edit().putString("order", "wiki,gone,parrots").apply()
        // The unknown name "gone" is dropped; the stored names come first and the widgets not
        // stored follow.
        assertEquals(listOf(HomeWidgetID.Wiki, HomeWidgetID.Parrots, HomeWidgetID.FeedingToday), HomeWidgetLayoutStore.order(context).take(3))
    }

    @Test
    fun theWeatherComesFromOpenMeteoWhenTheCloudRefuses() = runBlocking {
        phone.perform("given weather 上海 31.23 121.47 18 61")
        // Not signed in, the cloud answers 401.
        val weather = client.fetchCurrentWeather(CompatibilityHeaders.from(null), 31.23, 121.47, null)
        // The fallback payload is labelled with the coordinates, not the city name, and carries
        // the seeded 18 degrees.
        assertEquals(CurrentWeatherPayload("31.23, 121.47", 18.0, "雨", "cloud.rain.fill"), weather)
    }
}

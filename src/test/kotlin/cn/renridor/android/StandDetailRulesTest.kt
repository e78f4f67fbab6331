/*
 * Checks two rules of the stand's detail pages under Robolectric. The first is how
 * applyDeviceDetail folds a stand answer into the page's Compose states; the second is how
 * standServoTrimNudgeTarget moves one trim position by a step. Each test builds its own states
 * with mutableStateOf, calls the function directly outside any composition, and reads the states
 * or the returned list back. The After hook then drains the main looper those writes were posted
 * to.
 */
package cn.renridor.android

import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules the stand's detail pages rest on: taking the stand's answers, and the trim's limits. */
@RunWith(RobolectricTestRunner::class)
class StandDetailRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val api = RenriDorApiClient(AndroidSessionStore(context))
    private val user = AppUser(5, "u", null, "小绿", null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null)

    // The states written here outside any composition are sent to Compose on the main looper: let it run before the
    // looper is reset, or a later test's Compose never gets idle.
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Builds a stand answer with the three fields the detail rule compares: the stand's revision,
     * its config's sensitivity, and the revision the stand reports as applied, so each call can
     * set them apart.
     */
    private fun stand(revision: Int, sensitivity: Double, applied: Int) = JSONObject()
        .put("revision", revision).put("online", true).put("reportFresh", true)
        .put("config", JSONObject().put("enabled", true).put("sensitivity", sensitivity))
        .put("reported", JSONObject().put("appliedRevision", applied).put("enabled", true).put("bootEnabled", true))

    @Test
    fun aStandAnswerLeavesUnsavedEditsAndEndsAPendingSaveOnlyOnceTheStandAppliesIt() {
        val state = mutableStateOf(stand(3, 0.5, 3))
        val config = mutableStateOf(JSONObject().put("enabled", true).put("sensitivity", 0.8))
        val dirty = mutableStateOf(true)
        val pending = JSONObject().put("revision", 4).put("config", JSONObject().put("sensitivity", 0.8))
        val carePending = mutableStateOf<JSONObject?>(pending)
        fun apply(answer: JSONObject) = applyDeviceDetail(
            true, "terminals/9/stand", "terminals/9/stand", "overview", user, api, state, mutableStateOf(null), dirty,
            carePending, mutableStateOf(null), mutableStateOf(JSONObject()), mutableStateOf(null), config, answer,
        )
        // Revision 4 is not applied yet (3 is reported) and the edit is still dirty, so the edited
        // 0.8 stays and the pending save of revision 4 is kept.
        apply(stand(4, 0.8, 3))
        assertEquals(0.8, config.value.getDouble("sensitivity"), 0.0)
        assertEquals(pending, carePending.value)
        dirty.value = false
        // With no unsaved edits left, the stand reporting revision 4 as applied clears the pending
        // save.
        apply(stand(4, 0.8, 4))
        assertNull(carePending.value)
        // A newer answer now replaces the config, so its sensitivity of 0.3 arrives.
        apply(stand(5, 0.3, 5))
        assertEquals(0.3, config.value.getDouble("sensitivity"), 0.0)
    }

    @Test
    fun aNudgeStopsAtTheTrimRangeAndKeepsFillAndDispenseApart() {
        val ble = AndroidDeviceBluetooth(context, api, 5, 9, "smart_stand", CoroutineScope(Dispatchers.Main))
        val base = mutableStateOf(listOf(900, 1350, 450))
        val selected = mutableIntStateOf(0)
        val step = mutableIntStateOf(20)
        fun nudge(positions: List<Int>, delta: Int) =
            standServoTrimNudgeTarget(mutableStateOf(positions), selected, step, ble, base, delta)
        // With a step of 20 on servo 0, 900 moves to 920; from 1190 the target 1210 lies past the
        // allowed range, so the nudge gives null.
        assertEquals(listOf(920, 1350, 450), nudge(listOf(900, 1350, 450), 1))
        assertNull(nudge(listOf(1190, 1350, 450), 1))
        selected.intValue = 1
        // With servo 1 selected, a step down moves 1350 to 1330, while 1300 down to 1280 is
        // refused.
        assertEquals(listOf(900, 1330, 450), nudge(listOf(900, 1350, 450), -1))
        assertNull(nudge(listOf(1300, 1350, 450), -1))
    }
}

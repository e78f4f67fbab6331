/*
 * Renders the weighing card for a network stand scale: a bird picker and a button that posts the
 * reported measurement to the terminal's stand weighing endpoint. All UI state sits in
 * caller-owned Compose holders, read and written through the standNetworkScale helpers. Saving
 * sets busy, sends the request in the given scope and clears busy when it ends.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class StandScaleCardContent(
    private val scale: NetworkStandScale,
    private val report: JSONObject,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val id: Int,
    private val user: AppUser,
    private val rewardReady: Boolean,
    private val ready: Boolean,
    private val reading: NetworkStandReading,
    private val now: Long,
    private val birds: MutableState<List<JSONObject>>,
    private val selected: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
    private val saveKey: MutableState<String>,
) {
    @Composable
    fun ColumnScope.StandScaleCard() {
        val shownBirds = standNetworkScaleBirds(birds)
        val current = standNetworkScaleSelected(selected)
        StandBirdPicker(birds = shownBirds, selected = current, enabled = !standNetworkScaleBusy(busy) && !scale.busy) { id ->
            setStandNetworkScaleSelected(selected, id)
            setStandNetworkScaleSaved(saved, false)
            // An empty key makes the next save generate a fresh requestKey, so a measurement for
            // the new bird does not reuse the previous bird's key.
            setStandNetworkScaleSaveKey(saveKey, "")
        }
        StandPrimaryButton(
            onClick = { setStandNetworkScaleBusy(busy, true)
                if (standNetworkScaleSaveKey(saveKey).isBlank()) setStandNetworkScaleSaveKey(saveKey, UUID.randomUUID().toString())
                val body = JSONObject()
                    .put("sessionId", scale.session)
                    .put("sequence", report.optLong("sequence"))
                    .put("parrotId", standNetworkScaleSelected(selected))
                    .put("requestKey", standNetworkScaleSaveKey(saveKey))
                scope.launch {
                    try { api.deviceRequest("terminals/$id/stand/weighing/measurements", user.id, "POST", body); setStandNetworkScaleSaved(saved, true) }
                    catch (e: Exception) { if (e is CancellationException) throw e; scale.error = e.message.orEmpty() }
                    finally { setStandNetworkScaleBusy(busy, false) }
                }
            },
            enabled = rewardReady && !standNetworkScaleBusy(busy) && !standNetworkScaleSaved(saved) && standNetworkScaleSelected(selected) > 0 && ready && reading.canSave(now),
        ) { Text(if (standNetworkScaleSaved(saved)) "已加入健康档案" else "保存本次体重") }
    }
}

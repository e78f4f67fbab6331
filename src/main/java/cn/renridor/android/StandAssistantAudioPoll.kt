/*
 * Keeps the stand assistant audio state fresh by calling standAssistantAudioLoad repeatedly with
 * one shared set of Compose state holders, so each load sees what the previous one wrote.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.json.JSONObject

// Loads once right away, then reloads every three seconds until cancelled.
private suspend fun pollStandAssistantAudio(api: RenriDorApiClient, path: String, user: AppUser, key: String, id: Int, busy: MutableState<Boolean>, editing: MutableState<Boolean>, loading: MutableState<Boolean>, manual: MutableState<Boolean>, epoch: MutableIntState, value: MutableState<JSONObject?>, volume: MutableFloatState, automatic: MutableState<Boolean>, fresh: MutableState<Boolean>, saveFailed: MutableState<Boolean>, error: MutableState<String>) {
    // Loading before the first delay means data appears without a three-second wait.
    standAssistantAudioLoad(api, path, user, key, id, busy, editing, loading, manual, epoch, value, volume, automatic, fresh, saveFailed, error)
    while (true) {
        // The loop has no exit condition; this suspending delay is where coroutine cancellation
        // stops it.
        delay(3000)
        standAssistantAudioLoad(api, path, user, key, id, busy, editing, loading, manual, epoch, value, volume, automatic, fresh, saveFailed, error)
    }
}

/*
 * Runs one load of the stand assistant audio state on demand, with no polling loop.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

private suspend fun reloadStandAssistantAudio(api: RenriDorApiClient, path: String, user: AppUser, key: String, id: Int, busy: MutableState<Boolean>, editing: MutableState<Boolean>, loading: MutableState<Boolean>, manual: MutableState<Boolean>, epoch: MutableIntState, value: MutableState<JSONObject?>, volume: MutableFloatState, automatic: MutableState<Boolean>, fresh: MutableState<Boolean>, saveFailed: MutableState<Boolean>, error: MutableState<String>) {
    // The arguments match the polling loads except for the trailing true, the only difference from
    // those calls.
    standAssistantAudioLoad(api, path, user, key, id, busy, editing, loading, manual, epoch, value, volume, automatic, fresh, saveFailed, error, true)
}

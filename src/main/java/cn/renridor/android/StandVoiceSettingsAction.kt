/*
 * Wraps standVoiceAction as a no-argument function object. The recording, status, volume, clip and
 * client values can then be handed around as one callback.
 */
package cn.renridor.android

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class StandVoiceSettingsAction(
    private val scope: CoroutineScope,
    private val recordingState: MutableState<MediaRecorder?>,
    private val elapsedState: MutableState<Int>,
    private val statusState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val onDone: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val volumeState: MutableState<String>,
    private val clipState: MutableState<String>,
    private val client: RenriDorApiClient,
    private val path: String,
    private val user: AppUser,
    private val previewState: MutableState<() -> Unit>,
) : () -> Unit {

    /**
     * Passes the stored state holders themselves, not their current values, so changes made
     * between calls are seen.
     */
    override fun invoke() = standVoiceAction(
        scope, recordingState, elapsedState, statusState, errorState, onDone, busyState,
        volumeState, clipState, client, path, user, previewState
    )
}

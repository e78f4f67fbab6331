/*
 * Bridges MediaRecorder info events to recordInfoHandler. The listener captures the recorder it
 * was built for, plus the scope, client, job list and Compose state. On each onInfo call it passes
 * all of these, followed by the recorder that raised the event and its what and extra codes.
 */
package cn.renridor.android

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The stored recorder and onInfo's mediaRecorder argument are kept apart. Both reach
 * recordInfoHandler, so the handler still has the recorder this listener was made for even when
 * the callback supplies null.
 */
internal class StandVoiceSettingsOnInfoListener(
    private val recorder: MediaRecorder,
    private val recordingState: MutableState<MediaRecorder?>,
    private val scope: CoroutineScope,
    private val elapsedState: MutableState<Int>,
    private val statusState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val volumeState: MutableState<String>,
    private val clipState: MutableState<String>,
    private val client: RenriDorApiClient,
    private val path: String,
    private val user: AppUser,
    private val tag: String,
    private val jobs: MutableList<Job>,
    private val repeatCountState: MutableState<Int>,
    private val repeatGapState: MutableState<Int>,
    private val previewState: MutableState<() -> Unit>,
    private val clipNameState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
    private val savedState: MutableState<String?>,
    private val progressState: MutableState<Int>,
    private val doneState: MutableState<Boolean>,
    private val resultState: MutableState<Boolean?>,
    private val pendingState: MutableState<String?>,
    private val cancelState: MutableState<() -> Unit>,
    private val flagState: MutableState<String>,
) : MediaRecorder.OnInfoListener {

    /**
     * Arguments follow recordInfoHandler's parameter order exactly. Adjacent parameters of equal
     * type, such as the String states or the Int counts, would compile if swapped but feed the
     * wrong values.
     */
    override fun onInfo(mediaRecorder: MediaRecorder?, what: Int, extra: Int) = recordInfoHandler(
        recorder, recordingState, scope, elapsedState, statusState, errorState, busyState,
        volumeState, clipState, client, path, user, tag, jobs,
        repeatCountState, repeatGapState, previewState, clipNameState, editingState,
        savedState, progressState, doneState, resultState, pendingState, cancelState, flagState,
        mediaRecorder, what, extra
    )
}

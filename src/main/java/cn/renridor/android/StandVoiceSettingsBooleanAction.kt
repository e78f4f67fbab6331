/*
 * Adapts standVoiceBooleanAction to a (Boolean) -> Unit callback. The constructor captures the
 * context, scope, client, job list and many Compose state holders once. Each invocation forwards
 * all of them together with the Boolean it receives.
 */
package cn.renridor.android

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds only references, so the MutableState objects and the jobs list are shared with the code
 * that built this object. Any writes made through them are visible there.
 */
internal class StandVoiceSettingsBooleanAction(
    private val recordingState: MutableState<MediaRecorder?>,
    private val elapsedState: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val statusState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val volumeState: MutableState<String>,
    private val clipState: MutableState<String>,
    private val repeatCountState: MutableState<Int>,
    private val repeatGapState: MutableState<Int>,
    private val previewState: MutableState<() -> Unit>,
    private val client: RenriDorApiClient,
    private val path: String,
    private val user: AppUser,
    private val tag: String,
    private val jobs: MutableList<Job>,
    private val clipNameState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
    private val savedState: MutableState<String?>,
    private val progressState: MutableState<Int>,
    private val doneState: MutableState<Boolean>,
    private val resultState: MutableState<Boolean?>,
    private val pendingState: MutableState<String?>,
    private val cancelState: MutableState<() -> Unit>,
    private val flagState: MutableState<String>,
    private val checkedState: MutableState<Boolean?>,
    private val selectedFileState: MutableState<Uri?>,
    private val enabledState: MutableState<Boolean>,
    private val toggleState: MutableState<Boolean>,
) : (Boolean) -> Unit {

    // The Boolean is passed last, after every captured value.
    override fun invoke(granted: Boolean) {
        // Argument order must match standVoiceBooleanAction's parameters exactly. Many neighbours
        // share a type, such as several MutableState<String>, Boolean? or Int holders, so a swap
        // would still compile but send values to the wrong state.
        standVoiceBooleanAction(
            recordingState, elapsedState, context, scope, statusState, errorState, busyState,
            volumeState, clipState, repeatCountState, repeatGapState, previewState, client, path,
            user, tag, jobs, clipNameState, editingState, savedState, progressState, doneState,
            resultState, pendingState, cancelState, flagState, checkedState, selectedFileState,
            enabledState, toggleState, granted
        )
    }
}

/*
 * Turns standVoiceUriAction into a (Uri?) -> Unit callback. It captures the context, scope,
 * client, job list and Compose state at construction. On each call it adds the received Uri as the
 * last argument.
 */
package cn.renridor.android

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class StandVoiceSettingsUriAction(
    private val scope: CoroutineScope,
    private val recordingState: MutableState<MediaRecorder?>,
    private val elapsedState: MutableState<Int>,
    private val statusState: MutableState<String>,
    private val context: Context,
    private val client: RenriDorApiClient,
    private val path: String,
    private val user: AppUser,
    private val tag: String,
    private val jobs: MutableList<Job>,
    private val clipState: MutableState<String>,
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
) : (Uri?) -> Unit {
    /**
     * A null Uri is passed through unchanged, and handling it is left to standVoiceUriAction.
     */
    override fun invoke(uri: Uri?) {
        // Order must match standVoiceUriAction's parameter list. Several neighbours share a type,
        // like the Int repeat holders or the String states, so a swap compiles silently.
        standVoiceUriAction(
            scope, recordingState, elapsedState, statusState, context, client, path, user, tag, jobs,
            clipState, repeatCountState, repeatGapState, previewState, clipNameState, editingState,
            savedState, progressState, doneState, resultState, pendingState, uri
        )
    }
}

/*
 * Cleans up the voice settings page when its disposable effect ends: marks the page inactive,
 * stops observing lifecycle events, then cancels any recording in progress through
 * cancelRecording.
 */
package cn.renridor.android

import android.media.MediaRecorder

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import java.io.File

import kotlinx.coroutines.Job

/**
 * Keeps only references to hoisted state; dispose runs when the effect leaves composition or its
 * keys change.
 */
internal class StandVoiceSettingsPageDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val pageActive: MutableState<Boolean>,
    private val recordingJob: MutableState<Job?>,
    private val microphone: MutableState<MediaRecorder?>,
    private val recording: MutableState<Boolean>,
    private val recordingFile: MutableState<File?>,
) : DisposableEffectResult { override fun dispose() { pageActive.value = false; lifecycleOwner.lifecycle.removeObserver(observer); recordingJob.cancelRecording(microphone, recording, recordingFile) } }

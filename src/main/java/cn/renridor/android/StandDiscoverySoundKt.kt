/*
 * Gathers audio, notification and accessibility state, passes it to a pure gate, then plays one
 * short tone and frees the generator. If any of the three system services is missing, or reading
 * state throws, the call ends silently.
 */
package cn.renridor.android

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.view.accessibility.AccessibilityManager

import kotlinx.coroutines.delay

// Short beep for a discovered stand. It plays only in the foreground with a normal ringer, audible
// notification volume, unrestricted DND, TalkBack off and no other audio playing.
private const val STAND_DISCOVERY_SOUND_TONE_DURATION_MS = 80
private const val STAND_DISCOVERY_SOUND_TOTAL_DELAY_MS = 100L

internal suspend fun playStandDiscoverySound(
    context: Context,
    isForeground: () -> Boolean,
) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    val accessibilityManager =
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            ?: return
    // Any exception while reading state makes suitable false, so the call returns without sound.
    val suitable =
        runCatching {
            mayPlayStandDiscoverySound(
                foreground = isForeground(),
                normalRinger = audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL,
                notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION),
                unrestrictedDnd =
                    notificationManager.currentInterruptionFilter ==
                        NotificationManager.INTERRUPTION_FILTER_ALL,
                touchExploration = accessibilityManager.isTouchExplorationEnabled,
                otherAudioPlaying = audioManager.isMusicActive || audioManager.mode != AudioManager.MODE_NORMAL,
            )
        }.getOrDefault(false)
    if (!suitable) return

    // Volume 15 is on ToneGenerator's 0 to 100 scale; if construction fails, no tone plays.
    val generator =
        runCatching { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 15) }
            .getOrNull() ?: return
    try {
        // Foreground is checked again because it may have changed since the gate was evaluated.
        if (!isForeground()) return
        generator.startTone(ToneGenerator.TONE_PROP_BEEP, STAND_DISCOVERY_SOUND_TONE_DURATION_MS)
        // Suspending 100 ms lets the 80 ms tone finish before stopTone; cancellation during the
        // delay still reaches finally.
        delay(STAND_DISCOVERY_SOUND_TOTAL_DELAY_MS)
    } finally {
        // This runs on every exit once the generator exists, including the early return and
        // cancellation, so it is always released.
        generator.stopTone()
        generator.release()
    }
}

internal fun mayPlayStandDiscoverySound(
    foreground: Boolean,
    normalRinger: Boolean,
    notificationVolume: Int,
    unrestrictedDnd: Boolean,
    touchExploration: Boolean = false,
    otherAudioPlaying: Boolean = false,
): Boolean = foreground && normalRinger && notificationVolume > 0 && unrestrictedDnd && !touchExploration && !otherAudioPlaying

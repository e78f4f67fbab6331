/*
 * Checks a remote release manifest for a newer Android build and publishes the result through
 * three state flows. check lets only one run proceed at a time, skips automatic runs within six
 * hours of the last success, downloads a size-capped manifest on the IO dispatcher and parses it.
 * A newer build goes into release unless the user snoozed that same version through dismiss less
 * than a day ago. Manual runs also put an up-to-date or failure text into message.
 */
package cn.renridor.android

import android.content.Context
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object AndroidAppUpdates {
    val checking = MutableStateFlow(false)
    val release = MutableStateFlow<AndroidRelease?>(null)
    val message = MutableStateFlow<String?>(null)
    private val mutex = Mutex()
    private val client = OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build()

    suspend fun check(context: Context, manual: Boolean) {
        // tryLock does not wait, so a call made while another check is running returns at once;
        // because this return sits before the try, the finally block never unlocks a lock this
        // call did not take.
        if (!mutex.tryLock()) return
        try {
            val prefs = context.getSharedPreferences("app_updates", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // Automatic checks run at most every six hours
            if (!manual && now - prefs.getLong("last_check", 0L) < 6 * 3_600_000L) return
            checking.value = true
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    client.newCall(Request.Builder()
                        .url(AppEnvironment.url("https://app-updates.example/downloads/android-latest.json"))
                        .header("Cache-Control", "no-cache").build()
                    ).execute().use { response ->
                        if (!response.isSuccessful) error("Check failed.")
                        val body = requireNotNull(response.body)
                        // contentLength is -1 when the server sends no length, so this only
                        // rejects bodies that declare an oversized length; the loop below enforces
                        // the cap for the rest.
                        require(body.contentLength() <= 65_536)
                        // Reads at most one byte past the limit so an oversized manifest is detected
                        val bytes = body.byteStream().use { input ->
                            ByteArrayOutputStream().also { output ->
                                val buffer = ByteArray(4096)
                                while (output.size() <= 65_536) {
                                    // Once 65,536 bytes are buffered, each read requests at most
                                    // one more byte; if it arrives, the size becomes 65,537, the
                                    // loop stops and the check below rejects the body.
                                    val read = input.read(buffer, 0, minOf(buffer.size, 65_537 - output.size()))
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                }
                            }.toByteArray()
                        }
                        // require throws IllegalArgumentException, which onFailure shows as the
                        // manifest error, while error() above throws IllegalStateException and
                        // gets the network text.
                        require(bytes.size <= 65_536)
                        try { parseAndroidRelease(bytes.toString(Charsets.UTF_8)) }
                        catch (error: Exception) { throw IllegalArgumentException("Invalid update manifest", error) }
                    }
                }
            }
            result.onSuccess {
                // last_check is written only on success, so a failed automatic check is retried on
                // the next call.
                prefs.edit().putLong("last_check", now).apply()
                when {
                    it.versionCode > 90L -> {
                        // The snooze applies only to automatic checks, only to the exact snoozed
                        // version code, and only until snooze_until has passed.
                        val ignored = !manual &&
                            prefs.getLong("snoozed_version", 0L) == it.versionCode &&
                            now < prefs.getLong("snooze_until", 0L)
                        if (!ignored) release.value = it
                    }
                    manual -> message.value = "当前已是最新版本（1.0.89）"
                }
            }.onFailure {
                if (manual) {
                    message.value = if (it is IllegalArgumentException) {
                        "更新信息暂时异常，请稍后重试。"
                    } else {
                        "暂时无法检查更新，请检查网络后重试。"
                    }
                }
            }
        } finally {
            checking.value = false
            mutex.unlock()
        }
    }

    /**
     * Snoozes the version currently shown for 24 hours, then hides it, even when nothing was
     * shown.
     */
    fun dismiss(context: Context) {
        release.value?.let {
            context.getSharedPreferences("app_updates", Context.MODE_PRIVATE).edit()
                .putLong("snoozed_version", it.versionCode)
                .putLong("snooze_until", System.currentTimeMillis() + 24 * 3_600_000L).apply()
        }
        release.value = null
    }
}

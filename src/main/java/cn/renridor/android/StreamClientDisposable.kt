/*
 * On disposal, shuts down the stream client's dispatcher executor, which accepts no new calls
 * afterwards.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import okhttp3.OkHttpClient

class StreamClientDisposable(private val streamClient: OkHttpClient) : DisposableEffectResult {
    override fun dispose() {
        streamClient.dispatcher.executorService.shutdown()
    }
}

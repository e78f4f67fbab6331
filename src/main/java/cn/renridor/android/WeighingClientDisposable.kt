/*
 * On disposal, shuts down the OkHttp dispatcher's executor so it accepts no new asynchronous
 * calls.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult
import okhttp3.OkHttpClient

internal class WeighingClientDisposable(private val client: OkHttpClient) : DisposableEffectResult {
    override fun dispose() = client.dispatcher.executorService.shutdown()
}

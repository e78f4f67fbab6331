package cn.renridor.android

object AppEnvironment {
    const val API_BASE_URL = "https://api.backend-service.example/api"
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    /**
     * In milliseconds, so 15_000 is fifteen seconds.
     */
    const val REQUEST_TIMEOUT_MS = 15_000
}

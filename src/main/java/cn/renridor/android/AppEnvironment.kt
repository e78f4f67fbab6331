package cn.renridor.android

object AppEnvironment {
    const val API_BASE_URL = "https://api.backend-service.example/api"
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    /**
     * In milliseconds, so 15_000 is fifteen seconds.
     */
    const val REQUEST_TIMEOUT_MS = 15_000

    /**
     * The system property renridor.standInUrl (e.g. http://127.0.0.1:8080), when set, takes the place of the
     * url's scheme and host, so a run or a test on this machine reaches the stand-ins.
     */
    fun url(url: String): String =
        System.getProperty("renridor.standInUrl")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url
}

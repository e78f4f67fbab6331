/*
 * Fetches the current temperature and weather code from Open-Meteo on the IO dispatcher and maps
 * them into a CurrentWeatherPayload. It sends a GET with 15-second timeouts, reads the body,
 * rejects non-2xx statuses, then parses the "current" object.
 */
package cn.renridor.android

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun fetchOpenMeteoCurrentWeather(
    latitude: Double,
    longitude: Double,
    city: String?
): CurrentWeatherPayload = withContext(Dispatchers.IO) {
    val url = URL(
        AppEnvironment.url("https://api.open-meteo.com/v1/forecast?latitude=$latitude&longitude=$longitude&current=temperature_2m,weather_code&timezone=auto")
    )
    val connection = url.openConnection() as HttpURLConnection
    connection.requestMethod = "GET"
    connection.connectTimeout = 15_000
    connection.readTimeout = 15_000
    connection.doInput = true
    connection.setRequestProperty("Accept", "application/json")
    try {
        val responseCode = connection.responseCode
        // A failed body read is treated as an empty body
        val responseText = runCatching {
            val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
            stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        }.getOrNull().orEmpty()
        // Non-2xx throws IOException after the body has been read; the finally block still
        // disconnects.
        if (responseCode !in 200..299) {
            throw IOException("天气服务错误: HTTP $responseCode")
        }
        val payload = JSONObject(responseText)
        val current = payload.optJSONObject("current") ?: JSONObject()
        // -1 stands in for a missing code before it is mapped to text and icon.
        val weatherCode = current.optInt("weather_code", -1)
        // A null or blank city falls back to coordinates with two decimals, so 31.2304, 121.4737
        // becomes "31.23, 121.47"; Locale.US keeps the dot separator.
        CurrentWeatherPayload(
            city?.takeIf { it.isNotBlank() } ?: "${String.format(Locale.US, "%.2f", latitude)}, ${String.format(Locale.US, "%.2f", longitude)}",
            current.optNullableDouble("temperature_2m"),
            openMeteoConditionText(weatherCode),
            openMeteoConditionIcon(weatherCode)
        )
    } finally {
        connection.disconnect()
    }
}

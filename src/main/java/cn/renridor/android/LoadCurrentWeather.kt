/*
 * Fetches current weather by coordinates, by city name, or both.
 */
package cn.renridor.android

import android.location.Location

/**
 * A null location sends null latitude and longitude; city passes through unchanged.
 */
private suspend fun loadCurrentWeather(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
    location: Location?,
    city: String?,
): CurrentWeatherPayload = client.fetchCurrentWeather(
    headers,
    location?.latitude,
    location?.longitude,
    city,
)

/*
 * Requests the current weather by location or city, and a null location sends null latitude and
 * longitude.
 */
package cn.renridor.android

import android.location.Location

suspend fun homeFetchWeather(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
    location: Location?,
    city: String?,
) = client.fetchCurrentWeather(
    headers = headers,
    latitude = location?.latitude,
    longitude = location?.longitude,
    city = city,
)

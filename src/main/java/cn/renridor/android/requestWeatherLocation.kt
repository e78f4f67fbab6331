package cn.renridor.android

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The phone's location for the weather: the last known fix of the network or GPS provider, else
 * the next one within ten seconds. Null without the location permission or an enabled provider.
 */
@SuppressLint("MissingPermission")
internal suspend fun requestWeatherLocation(context: Context): Location? {
    val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (permissions.none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return null
    val locationManager = context.getSystemService(LocationManager::class.java) ?: return null
    val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        .firstOrNull { runCatching { locationManager.isProviderEnabled(it) }.getOrDefault(false) } ?: return null
    locationManager.getLastKnownLocation(provider)?.let { return it }
    return withTimeoutOrNull(10_000) {
        suspendCancellableCoroutine { continuation ->
            val listener = WeatherLocationListener(continuation, locationManager, provider)
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            continuation.invokeOnCancellation(WeatherLocationCancelHandler(this, locationManager, listener))
        }
    }
}

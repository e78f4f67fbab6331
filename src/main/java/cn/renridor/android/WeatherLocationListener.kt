/*
 * Bridges a one-shot location request into a suspended coroutine: the first fix resumes it with
 * the Location, disabling the watched provider resumes it with null, and the listener then
 * unregisters itself; isActive stops a second resume.
 */
package cn.renridor.android

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

		@Suppress("DEPRECATION")
internal class WeatherLocationListener(private val continuation: CancellableContinuation<Location?>, private val locationManager: LocationManager, private val provider: String) : LocationListener {
	override fun onLocationChanged(location: Location) {
		if (continuation.isActive) continuation.resume(location)
		runCatching { locationManager.removeUpdates(this) }
	}

	@Deprecated("Deprecated in Java")
	override fun onProviderDisabled(disabledProvider: String) {
		if (disabledProvider == provider && continuation.isActive) continuation.resume(null)
		runCatching { locationManager.removeUpdates(this) }
	}
}

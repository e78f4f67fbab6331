/*
 * A (Throwable?) -> Unit callback that, whatever the cause, unregisters the location listener and
 * swallows any exception from removeUpdates.
 */
package cn.renridor.android

import android.location.LocationListener
import android.location.LocationManager
import kotlinx.coroutines.CoroutineScope

internal class WeatherLocationCancelHandler(private val scope: CoroutineScope, private val locationManager: LocationManager, private val listener: LocationListener) : (Throwable?) -> Unit {
	override fun invoke(cause: Throwable?) {
		runCatching { locationManager.removeUpdates(listener) }
	}
}

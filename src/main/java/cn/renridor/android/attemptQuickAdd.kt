package cn.renridor.android

import android.Manifest
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Asks for the permissions a nearby search needs (Bluetooth scan and connect; location before
 * Android 12); the dialog's launcher starts the search once they are granted.
 */
internal fun attemptQuickAdd(
    quickPermissions: ActivityResultLauncher<Array<String>>,
    error: MutableState<String?>,
    attempted: MutableState<Set<String>>,
) {
    val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    error.value = null
    attempted.value = attempted.value + required
    quickPermissions.launch(required)
}

package cn.renridor.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The app's root: builds the session store, the API client and the stand session once, restores
 * the signed-in user from the store and drops it when the store loses its session. The stand
 * session reaches the pages as LocalStandBluetoothSession.
 */
@Composable
internal fun RenriDorAndroidApp() {
    val context = LocalContext.current.applicationContext
    val sessionStore = remember { AndroidSessionStore(context) }
    val apiClient = remember { RenriDorApiClient(sessionStorage = sessionStore) }
    val sessionScope = rememberCoroutineScope()
    val standBluetooth = remember { AndroidStandBluetoothSession(context, apiClient, sessionScope) }
    val currentUserState = remember { mutableStateOf(sessionStore.loadUser()) }
    LaunchedEffect(sessionStore) {
        sessionStore.changes.collect(SessionCollector(sessionStore, currentUserState))
    }
    LaunchedEffect(currentUserState.value) {
        standBluetooth.updateAccount(currentUserState.value)
    }
    // The stand session works while the app is in the foreground and ends with the app.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) standBluetooth.setForeground(true)
            if (event == Lifecycle.Event.ON_STOP) standBluetooth.setForeground(false)
        }
        lifecycle.addObserver(observer)
        StandBluetoothDisposable(lifecycle, observer, standBluetooth)
    }
    MaterialTheme {
        CompositionLocalProvider(LocalStandBluetoothSession provides standBluetooth) {
            RenriDorAndroidAppContent(apiClient, sessionStore, context, standBluetooth, sessionScope, currentUserState)
        }
    }
}

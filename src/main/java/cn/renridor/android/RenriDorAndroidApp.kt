package cn.renridor.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

/**
 * The app's root: builds the session store, the API client and the stand session once, restores
 * the signed-in user from the store and drops it when the store loses its session.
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
    MaterialTheme {
        RenriDorAndroidAppContent(apiClient, sessionStore, context, standBluetooth, sessionScope, currentUserState)
    }
}

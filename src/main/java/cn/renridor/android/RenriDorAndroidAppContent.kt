/*
 * Picks the main shell or the login screen from currentUserState and wires the session changes
 * between them. Login and user updates persist the user, publish it to the state and register push
 * for it. Logout detaches the Bluetooth account, clears stored credentials and revokes the old
 * token in the background. Writing currentUserState is what switches screens on the next
 * recomposition, and the update host is rendered after the Surface in either state.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RenriDorAndroidAppContent(
    apiClient: RenriDorApiClient,
    sessionStore: AndroidSessionStore,
    context: Context,
    standBluetooth: AndroidStandBluetoothSession,
    sessionScope: CoroutineScope,
    currentUserState: MutableState<AppUser?>
) {
    Surface(
        color = PkTheme.pageTop
    ) {
        val currentUser = currentUserState.value
        if (currentUser != null) {
            MainShell(
                apiClient = apiClient,
                session = currentUser,
                authenticationSession = sessionStore,
                onUserUpdated = { updatedUser ->
                    sessionStore.persist(updatedUser)
                    currentUserState.value = updatedUser
                    AndroidPushRegistrar.registerForUser(
                        context = context,
                        apiClient = apiClient,
                        user = updatedUser
                    )
                },
                onLogout = {
                    val token = sessionStore.loadCredential()?.token
                    standBluetooth.updateAccount(null)
                    sessionStore.clear()
                    if (token != null) {
                        // The token was read before clear() wiped it, and no revocation runs
                        // without one. Launching keeps logout from waiting on the server call.
                        sessionScope.launch {
                            revokeSessionAction(apiClient, token)
                        }
                    }
                    currentUserState.value = null
                }
            )
        } else {
            LoginScreen(
                apiClient = apiClient,
                onLogin = {
                    sessionStore.persist(it)
                    currentUserState.value = it
                    AndroidPushRegistrar.registerForUser(
                        context = context,
                        apiClient = apiClient,
                        user = it
                    )
                }
            )
        }
    }
    AndroidAppUpdateHost()
}

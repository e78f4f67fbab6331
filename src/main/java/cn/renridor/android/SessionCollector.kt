/*
 * Collects Long emissions and clears the current user when the session store no longer returns a
 * saved user; the value is ignored.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionCollector(
    private val sessionStore: AndroidSessionStore,
    private val currentUser: MutableState<AppUser?>
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (sessionStore.loadUser() == null) {
            currentUser.value = null
        }
    }
}

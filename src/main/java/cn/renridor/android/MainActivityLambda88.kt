/*
 * Captures the scope, client, optional user, the MainTab selection holder and six other shared
 * states as a no-argument callback that runs lambda88.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda88(
    val scope: CoroutineScope,
    val state: MutableState<Any?>,
    val state1: MutableState<Any?>,
    val selectedTab: MutableState<MainTab>,
    val client: RenriDorApiClient,
    val user: AppUser?,
    val state2: MutableState<Any?>,
    val state3: MutableState<Any?>,
    val state4: MutableState<Any?>,
    val state5: MutableState<Any?>
) : Function0<Unit> {
  /**
   * selectedTab is typed MutableState<MainTab>, unlike the Any? states beside it, so lambda88 can
   * read or set the tab through a typed holder.
   */
  override fun invoke(): Unit = lambda88(scope, state, state1, selectedTab, client, user, state2,
      state3, state4, state5)
}

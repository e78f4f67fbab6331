/*
 * Binds a Regex, a scope, a client, the optional user, a patch callback and six shared states into
 * a no-argument callback that forwards them to lambda851.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.text.Regex

/**
 * The field named function holds a Regex, not a callable, and it is passed to lambda851 as the
 * first argument.
 */
class MainActivityLambda851(
    val function: Regex,
    val scope: CoroutineScope,
    val state: MutableState<Any?>,
    val state1: MutableState<Any?>,
    val state2: MutableState<Any?>,
    val state3: MutableState<Any?>,
    val client: RenriDorApiClient,
    val user: AppUser?,
    val function1: (Map<String, Any?>) -> Unit,
    val state4: MutableState<Any?>,
    val state5: MutableState<Any?>
) : Function0<Unit> {
  override fun invoke(): Unit = lambda851(function, scope, state, state1, state2, state3, client,
      user, function1, state4, state5)
}

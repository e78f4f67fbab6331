/*
 * Captures a Regex, a scope, a client and five shared states into a no-argument callback that
 * calls lambda849 with them in constructor order.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.text.Regex

class MainActivityLambda849(
    val ageDatePattern: Regex,
    val scope: CoroutineScope,
    val state: MutableState<Any?>,
    val birthValue: MutableState<Any?>,
    val adoptValue: MutableState<Any?>,
    val estimatedBirthRange: MutableState<Any?>,
    val client: RenriDorApiClient,
    val forSale: MutableState<Any?>
) : Function0<Unit> {
  /**
   * The captured Regex instance is reused on every invoke rather than built anew per call.
   */
  override fun invoke(): Unit = lambda849(ageDatePattern, scope, state, birthValue, adoptValue,
      estimatedBirthRange, client, forSale)
}

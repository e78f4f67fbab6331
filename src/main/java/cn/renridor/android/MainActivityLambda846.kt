/*
 * Supplies a lazy list content block. It captures two callbacks, the optional user, context,
 * scope, client and nine shared states, and when given a LazyListScope hands everything to
 * lambda846.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda846(
    val function: () -> Unit,
    val user: AppUser?,
    val state: MutableState<Any?>,
    val context: Context,
    val scope: CoroutineScope,
    val client: RenriDorApiClient,
    val function1: (Map<String, Any?>) -> Unit,
    val state1: MutableState<Any?>,
    val state2: MutableState<Any?>,
    val state3: MutableState<Any?>,
    val state4: MutableState<Any?>,
    val state5: MutableState<Any?>,
    val state6: MutableState<Any?>,
    val state7: MutableState<Any?>,
    val state8: MutableState<Any?>
) : Function1<LazyListScope, Unit> {
  /**
   * function1 takes a patch map, the same shape MainActivityLambda779 accepts, so an instance of
   * that class fits this parameter. The LazyListScope p1 is appended last.
   */
  override fun invoke(p1: LazyListScope): Unit = lambda846(function, user, state, context, scope,
      client, function1, state1, state2, state3, state4, state5, state6, state7, state8, p1)
}

/*
 * Wraps captured screen dependencies as a function from LazyListScope to Unit, the shape of a lazy
 * list's content block, and forwards them to lambda748 together with the scope it is handed.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda748(
    val context: Context,
    val scope: CoroutineScope,
    val client: RenriDorApiClient,
    val function: (ParrotRow) -> Unit,
    val state: MutableState<Any?>,
    val state1: MutableState<Any?>,
    val syncState: MutableState<SyncState>,
    val state2: MutableState<Any?>,
    val state3: MutableState<Any?>,
    val state4: MutableState<Any?>,
    val state5: MutableState<Any?>,
    val state6: MutableState<Any?>,
    val state7: MutableState<Any?>,
    val state8: MutableState<Any?>,
    val state9: MutableState<Any?>,
    val state10: MutableState<Any?>,
    val state11: MutableState<Any?>,
    val state12: MutableState<Any?>
) : Function1<LazyListScope, Unit> {
  /**
   * The receiver p1 goes last, after all the captured values. Because invoke runs each time the
   * list content is built, lambda748 reads the shared states as they are at that moment, not as
   * they were at construction.
   */
  override fun invoke(p1: LazyListScope): Unit = lambda748(context, scope, client, function, state,
      state1, syncState, state2, state3, state4, state5, state6, state7, state8, state9, state10,
      state11, state12, p1)
}

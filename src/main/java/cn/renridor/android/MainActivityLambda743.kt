/*
 * Packages a fixed set of captured values as a zero-argument function object, so that a caller
 * holding only a () -> Unit can later run lambda743 with all of them. The constructor stores the
 * coroutine scope, the API client, the context, the optional user, one callback and many shared
 * Compose MutableState holders. invoke passes every one of them to lambda743 in declaration order
 * and adds nothing of its own.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Every parameter is a read-only val, but each MutableState is a shared reference, so anything
 * lambda743 writes into one is seen by every other holder of that same state.
 */
class MainActivityLambda743(
    val scope: CoroutineScope,
    val state: MutableState<Any?>,
    val syncState: MutableState<SyncState>,
    val state1: MutableState<Any?>,
    val state2: MutableState<Any?>,
    val state3: MutableState<Any?>,
    val state4: MutableState<Any?>,
    val state5: MutableState<Any?>,
    val isOledDarkTheme: MutableState<Boolean>,
    val state6: MutableState<Any?>,
    val state7: MutableState<Any?>,
    val state8: MutableState<Any?>,
    val state9: MutableState<Any?>,
    val state10: MutableState<Any?>,
    val state11: MutableState<Any?>,
    val state12: MutableState<Any?>,
    val state13: MutableState<Any?>,
    val user: AppUser?,
    val client: RenriDorApiClient,
    val state14: MutableState<Any?>,
    val context: Context,
    val state15: MutableState<Any?>,
    val selectedTabValue: MutableState<Any?>,
    val parrotLibraryPage: MutableState<Any?>,
    val masterDetailListDetailValue: MutableState<Any?>,
    val galleryPage: MutableState<Any?>,
    val listPage: MutableState<Any?>,
    val galleryViewModeValue: MutableState<Any?>,
    val state16: MutableState<Any?>,
    val state17: MutableState<Any?>,
    val state18: MutableState<Any?>,
    val state19: MutableState<Any?>,
    val state20: MutableState<Any?>,
    val state21: MutableState<Any?>,
    val state22: MutableState<Any?>,
    val function2: () -> Unit,
    val state23: MutableState<Any?>,
    val state24: MutableState<Any?>
) : Function0<Unit> {
  /**
   * The argument order must match lambda743's parameter list exactly. Many of the states share the
   * type MutableState<Any?>, so swapping two of them would still compile but would send values to
   * the wrong state.
   */
  override fun invoke(): Unit = lambda743(scope, state, syncState, state1, state2, state3, state4,
      state5, isOledDarkTheme, state6, state7, state8, state9, state10, state11, state12, state13,
      user, client, state14, context, state15, selectedTabValue, parrotLibraryPage,
      masterDetailListDetailValue, galleryPage, listPage, galleryViewModeValue, state16, state17,
      state18, state19, state20, state21, state22, function2, state23, state24)
}

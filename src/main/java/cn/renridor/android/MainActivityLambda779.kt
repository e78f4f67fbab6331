/*
 * Turns a patch map of field names to values into a one-argument callback that hands the map to
 * lambda779, along with the captured scope, user, context, client and state.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda779(
    val scope: CoroutineScope,
    val user: AppUser?,
    val context: Context,
    val client: RenriDorApiClient,
    val state: MutableState<Any?>
) : Function1<Map<String, Any?>, Unit> {
  override fun invoke(patch: Map<String, Any?>): Unit = lambda779(scope, user, context, client,
      state, patch)
}

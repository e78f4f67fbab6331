/*
 * Binds the selected parrot id holder and request dependencies into a no-argument callback that
 * runs lambda780. Because the id arrives as a MutableState, lambda780 reads its value at call
 * time, and that value may be null.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda780(
    val scope: CoroutineScope,
    val selectedParrotId: MutableState<String?>,
    val context: Context,
    val client: RenriDorApiClient,
    val user: AppUser?,
    val state: MutableState<Any?>
) : Function0<Unit> {
  override fun invoke(): Unit = lambda780(scope, selectedParrotId, context, client, user, state)
}

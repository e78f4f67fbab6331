/*
 * Has the same captured fields in the same order as MainActivityLambda784, but invoke calls
 * lambda785, so the two classes are not interchangeable despite matching fields.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda785(
    val scope: CoroutineScope,
    val context: Context,
    val client: RenriDorApiClient,
    val user: AppUser?,
    val state: MutableState<Any?>
) : Function0<Unit> {
  override fun invoke(): Unit = lambda785(scope, context, client, user, state)
}

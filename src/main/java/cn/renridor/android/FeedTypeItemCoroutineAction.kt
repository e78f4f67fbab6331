/*
 * Bundles a feed type item, a coroutine scope, an API client, a user and three untyped state
 * holders into a no-argument callback that forwards them to onFeedTypeItemLaunch.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class FeedTypeItemCoroutineAction(
    private val item: FeedTypeItem,
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // The order of state, state1 and state2 must match the list, nullable-string and string
        // parameters, since unchecked casts do not check element types.
        onFeedTypeItemLaunch(item, scope, client, user, state as MutableState<List<FeedTypeItem>>, state1 as MutableState<String?>, state2 as MutableState<String>)
    }
}

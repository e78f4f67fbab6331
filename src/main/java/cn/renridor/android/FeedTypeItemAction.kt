/*
 * Bundles a feed type item with five untyped state holders into a no-argument callback. Calling it
 * casts each holder to its expected type and passes everything to onFeedTypeItemAction.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

@Suppress("UNCHECKED_CAST")
class FeedTypeItemAction(
    private val item: FeedTypeItem,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // These casts are unchecked because of generic erasure, so a holder with the wrong value
        // type only fails later, when its value is read or written.
        onFeedTypeItemAction(item, state as MutableState<FeedTypeItem?>, state1 as MutableState<String>, state2 as MutableState<List<Pair<String, String>>>, state3 as MutableState<String>, state4 as MutableState<String?>)
    }
}

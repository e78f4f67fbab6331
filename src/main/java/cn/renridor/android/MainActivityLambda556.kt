/*
 * Holds content, client, user, cache, store, onSelect, four callbacks and three Ints as a
 * (Composer, Int) -> Unit value; each call passes them unchanged, followed by its own composer and
 * flags, to lambda556Body.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

/** Forwards the captured arguments to [lambda556Body]. */
class MainActivityLambda556(
    val content: Function2<Composer, Int, Unit>,
    val client: RenriDorApiClient,
    val user: AppUser,
    val cache: MainTabSessionCache,
    val index: Int,
    val store: AndroidSessionStore,
    val onSelect: Function1<Any?, Unit>,
    val onAction1: Function0<Unit>,
    val onAction2: Function0<Unit>,
    val onAction3: Function0<Unit>,
    val onAction4: Function0<Unit>,
    val updateChanged: Int,
    val updateChanged1: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // Order is positional: index, updateChanged and updateChanged1 are all Int, so swapping
        // two of them still compiles but sends each to the wrong parameter.
        lambda556Body(
            content,
            client,
            user,
            cache,
            index,
            store,
            onSelect,
            onAction1,
            onAction2,
            onAction3,
            onAction4,
            updateChanged,
            updateChanged1,
            composer,
            flags,
        )
    }
}

/*
 * Stores thirteen values and, on each invoke with a list scope, forwards f$0 through f$12 in index
 * order, then the cast scope, to one function in MainActivityKt, returning its result. The
 * constructor sets each field from the argument at the same position, so this order is the
 * contract with the target. Along with six state holders it carries a context and an activity
 * result launcher, kept as references for as long as this object lives.
 */
package cn.renridor.android

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** List-building callback: forwards its captured values and the [LazyListScope] to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda508` : Function1<Any?, Any?> {
    @JvmField val `f$0`: Function0<*>
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: CoroutineScope
    @JvmField val `f$3`: RenriDorApiClient
    @JvmField val `f$4`: AppUser
    @JvmField val `f$5`: Context
    @JvmField val `f$6`: ManagedActivityResultLauncher<*, *>
    @JvmField val `f$7`: List<*>
    @JvmField val `f$8`: MutableState<*>
    @JvmField val `f$9`: MutableState<*>
    @JvmField val `f$10`: MutableState<*>
    @JvmField val `f$11`: MutableState<*>
    @JvmField val `f$12`: MutableState<*>

    constructor(
        function: Function0<*>, state: MutableState<*>, scope: CoroutineScope, client: RenriDorApiClient,
        user: AppUser, context: Context, launcher: ManagedActivityResultLauncher<*, *>, list: List<*>,
        state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>,
        state5: MutableState<*>
    ) {
        this.`f$0` = function
        this.`f$1` = state
        this.`f$2` = scope
        this.`f$3` = client
        this.`f$4` = user
        this.`f$5` = context
        this.`f$6` = launcher
        this.`f$7` = list
        this.`f$8` = state1
        this.`f$9` = state2
        this.`f$10` = state3
        this.`f$11` = state4
        this.`f$12` = state5
    }

    override fun invoke(o: Any?): Any? {
        // The argument must be a LazyListScope; null or another type makes the cast throw.
        return MainActivityKt.`$r8$lambda$tVdUL13ega5u45PEtYI89GF0f6c`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, o as LazyListScope
        )
    }
}

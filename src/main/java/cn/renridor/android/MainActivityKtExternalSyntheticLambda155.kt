/*
 * Keeps eighteen captured values and, whenever invoked with a list scope, forwards f$0 through
 * f$17 in index order, then that scope, to one function in MainActivityKt, returning its result.
 * The constructor fills every field from the argument at the same position. This ordering is the
 * only link between caller and target, so adding or moving a field means changing the constructor,
 * the invoke call and the target together.
 */
package cn.renridor.android

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** List-building callback: forwards its captured values and the [LazyListScope] to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda155` : Function1<Any?, Any?> {
    @JvmField val `f$0`: Function0<*>
    @JvmField val `f$1`: List<*>
    @JvmField val `f$2`: Function0<*>
    @JvmField val `f$3`: Function0<*>
    @JvmField val `f$4`: Function0<*>
    /**
     * The five Function0 fields sit at f$0 and f$2 through f$5 and share a type, so swapping any
     * two in the constructor call still compiles but silently rewires which action the target
     * receives.
     */
    @JvmField val `f$5`: Function0<*>
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: ManagedActivityResultLauncher<*, *>
    @JvmField val `f$9`: MutableState<*>
    @JvmField val `f$10`: MutableState<*>
    @JvmField val `f$11`: CoroutineScope
    @JvmField val `f$12`: AppUser
    @JvmField val `f$13`: Context
    @JvmField val `f$14`: RenriDorApiClient
    @JvmField val `f$15`: MutableState<*>
    @JvmField val `f$16`: MutableState<*>
    @JvmField val `f$17`: MutableState<*>

    constructor(
        function: Function0<*>, list: List<*>, function1: Function0<*>, function2: Function0<*>,
        function3: Function0<*>, function4: Function0<*>, state: MutableState<*>, state1: MutableState<*>,
        launcher: ManagedActivityResultLauncher<*, *>, state2: MutableState<*>, state3: MutableState<*>,
        scope: CoroutineScope, user: AppUser, context: Context, client: RenriDorApiClient,
        state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>
    ) {
        this.`f$0` = function
        this.`f$1` = list
        this.`f$2` = function1
        this.`f$3` = function2
        this.`f$4` = function3
        this.`f$5` = function4
        this.`f$6` = state
        this.`f$7` = state1
        this.`f$8` = launcher
        this.`f$9` = state2
        this.`f$10` = state3
        this.`f$11` = scope
        this.`f$12` = user
        this.`f$13` = context
        this.`f$14` = client
        this.`f$15` = state4
        this.`f$16` = state5
        this.`f$17` = state6
    }

    override fun invoke(o: Any?): Any? {
        // Casting the argument to LazyListScope throws if it is null or of another type.
        return MainActivityKt.`$r8$lambda$GPq_XklkwnrcBKGVZTgXYGKdDpI`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, o as LazyListScope
        )
    }
}

/*
 * Captures nine values: a scope, three state holders, a client, an Int, a user, a map and a
 * callback. On each no-argument invoke it forwards them in field order to one function in
 * MainActivityKt and returns its result. The Int is copied at construction, so later invokes reuse
 * that value, while the state holders remain shared references.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** No-argument callback: forwards its captured values to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda476` : Function0<Any?> {
    @JvmField val `f$0`: CoroutineScope
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: MutableState<*>
    @JvmField val `f$3`: RenriDorApiClient
    @JvmField val `f$4`: Int
    @JvmField val `f$5`: AppUser
    @JvmField val `f$6`: Map<*, *>
    @JvmField val `f$7`: Function0<*>
    @JvmField val `f$8`: MutableState<*>

    constructor(
        scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, client: RenriDorApiClient,
        i: Int, user: AppUser, map: Map<*, *>, function: Function0<*>, state2: MutableState<*>
    ) {
        this.`f$0` = scope
        this.`f$1` = state
        this.`f$2` = state1
        this.`f$3` = client
        this.`f$4` = i
        this.`f$5` = user
        this.`f$6` = map
        this.`f$7` = function
        this.`f$8` = state2
    }

    override fun invoke(): Any? {
        return MainActivityKt.`$r8$lambda$wU4q9tJa0KhNC_tNqCmOvagnOUQ`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`
        )
    }
}

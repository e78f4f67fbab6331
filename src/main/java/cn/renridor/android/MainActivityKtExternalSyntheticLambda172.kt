/*
 * Captures a scope, a client, a user and two state holders, and on each no-argument invoke passes
 * all five in field order to one function in MainActivityKt, returning whatever it returns. The
 * two MutableState fields share a type, so swapping them compiles unnoticed.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** No-argument callback: forwards its captured values to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda172` : Function0<Any?> {
    @JvmField val `f$0`: CoroutineScope
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: RenriDorApiClient
    @JvmField val `f$3`: AppUser
    @JvmField val `f$4`: MutableState<*>

    constructor(
        scope: CoroutineScope, state: MutableState<*>, client: RenriDorApiClient, user: AppUser,
        state1: MutableState<*>
    ) {
        this.`f$0` = scope
        this.`f$1` = state
        this.`f$2` = client
        this.`f$3` = user
        this.`f$4` = state1
    }

    override fun invoke(): Any? {
        return MainActivityKt.`$r8$lambda$rO8eob4IpOLYoeJZqCpHYxY4PT8`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }
}

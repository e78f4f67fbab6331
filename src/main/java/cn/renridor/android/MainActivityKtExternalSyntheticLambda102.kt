/*
 * Stores seventeen values when constructed and, on each invoke, passes them plus the received list
 * scope to one static function in MainActivityKt, returning that function's result unchanged. Each
 * constructor argument goes into the field at the same position. invoke forwards f$0 through f$16
 * in index order, so the field order must match the target's parameter list exactly.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** List-building callback: forwards its captured values and the [LazyListScope] to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda102` : Function1<Any?, Any?> {
    @JvmField val `f$0`: Function0<*>
    @JvmField val `f$1`: CoroutineScope
    @JvmField val `f$2`: RenriDorApiClient
    @JvmField val `f$3`: AppUser
    @JvmField val `f$4`: MutableState<*>
    @JvmField val `f$5`: MutableState<*>
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: MutableState<*>
    @JvmField val `f$9`: MutableState<*>
    @JvmField val `f$10`: MutableState<*>
    /**
     * The only List sits between two runs of state holders, which shifts the numbering:
     * constructor parameter state7 lands in f$12 and state11 in f$16.
     */
    @JvmField val `f$11`: List<*>
    @JvmField val `f$12`: MutableState<*>
    @JvmField val `f$13`: MutableState<*>
    @JvmField val `f$14`: MutableState<*>
    @JvmField val `f$15`: MutableState<*>
    @JvmField val `f$16`: MutableState<*>

    constructor(
        function: Function0<*>, scope: CoroutineScope, client: RenriDorApiClient, user: AppUser,
        state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>,
        state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, list: List<*>,
        state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>,
        state11: MutableState<*>
    ) {
        this.`f$0` = function
        this.`f$1` = scope
        this.`f$2` = client
        this.`f$3` = user
        this.`f$4` = state
        this.`f$5` = state1
        this.`f$6` = state2
        this.`f$7` = state3
        this.`f$8` = state4
        this.`f$9` = state5
        this.`f$10` = state6
        this.`f$11` = list
        this.`f$12` = state7
        this.`f$13` = state8
        this.`f$14` = state9
        this.`f$15` = state10
        this.`f$16` = state11
    }

    override fun invoke(o: Any?): Any? {
        // The argument is cast to LazyListScope, so a null or differently typed argument makes the
        // cast throw before the target runs.
        return MainActivityKt.`$r8$lambda$VZh0vKovQhfFI5RZ_fkzLR39br4`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, o as LazyListScope
        )
    }
}

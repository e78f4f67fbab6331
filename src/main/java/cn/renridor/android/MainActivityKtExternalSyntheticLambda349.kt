/*
 * Stores thirty-five values at construction and, each time it is invoked with a list scope,
 * forwards f$0 through f$34 in index order, then the cast scope, to one function in
 * MainActivityKt, returning its result. The constructor puts each argument into the field at the
 * same position, and the target depends on that position alone. Most fields share the MutableState
 * type, so a reordering would still compile. Besides state holders it carries a species option, a
 * plumage config, three lists and one Boolean.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** List-building callback: forwards its captured values and the [LazyListScope] to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda349` : Function1<Any?, Any?> {
    @JvmField val `f$0`: Function0<*>
    @JvmField val `f$1`: CoroutineScope
    @JvmField val `f$2`: RenriDorApiClient
    @JvmField val `f$3`: AppUser
    @JvmField val `f$4`: MutableState<*>
    @JvmField val `f$5`: MutableState<*>
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    /**
     * From here the numbering drifts away from the parameter names: option is f$8, list and list1
     * are f$9 and f$10, config is f$11, so state4 becomes f$12.
     */
    @JvmField val `f$8`: ParrotSpeciesOption
    @JvmField val `f$9`: List<*>
    @JvmField val `f$10`: List<*>
    @JvmField val `f$11`: PairingPlumageConfig
    @JvmField val `f$12`: MutableState<*>
    @JvmField val `f$13`: MutableState<*>
    @JvmField val `f$14`: MutableState<*>
    @JvmField val `f$15`: MutableState<*>
    @JvmField val `f$16`: MutableState<*>
    @JvmField val `f$17`: MutableState<*>
    @JvmField val `f$18`: MutableState<*>
    @JvmField val `f$19`: MutableState<*>
    @JvmField val `f$20`: MutableState<*>
    @JvmField val `f$21`: MutableState<*>
    @JvmField val `f$22`: MutableState<*>
    @JvmField val `f$23`: MutableState<*>
    @JvmField val `f$24`: MutableState<*>
    @JvmField val `f$25`: MutableState<*>
    @JvmField val `f$26`: MutableState<*>
    @JvmField val `f$27`: MutableState<*>
    @JvmField val `f$28`: MutableState<*>
    @JvmField val `f$29`: MutableState<*>
    /**
     * The eighteen state holders f$12 to f$29 come before this list, so a parameter added anywhere
     * in that run shifts every later index, including this one and the flag.
     */
    @JvmField val `f$30`: List<*>
    /**
     * This plain Boolean is captured by value, so every later invoke forwards its value from
     * construction time. The state holders differ: they are shared references whose current
     * contents the target can read.
     */
    @JvmField val `f$31`: Boolean
    @JvmField val `f$32`: MutableState<*>
    @JvmField val `f$33`: MutableState<*>
    @JvmField val `f$34`: MutableState<*>

    constructor(
        function: Function0<*>, scope: CoroutineScope, client: RenriDorApiClient, user: AppUser,
        state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>,
        option: ParrotSpeciesOption, list: List<*>, list1: List<*>, config: PairingPlumageConfig,
        state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, state7: MutableState<*>,
        state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>,
        state12: MutableState<*>, state13: MutableState<*>, state14: MutableState<*>, state15: MutableState<*>,
        state16: MutableState<*>, state17: MutableState<*>, state18: MutableState<*>, state19: MutableState<*>,
        state20: MutableState<*>, state21: MutableState<*>, list2: List<*>, flag: Boolean,
        state22: MutableState<*>, state23: MutableState<*>, state24: MutableState<*>
    ) {
        this.`f$0` = function
        this.`f$1` = scope
        this.`f$2` = client
        this.`f$3` = user
        this.`f$4` = state
        this.`f$5` = state1
        this.`f$6` = state2
        this.`f$7` = state3
        this.`f$8` = option
        this.`f$9` = list
        this.`f$10` = list1
        this.`f$11` = config
        this.`f$12` = state4
        this.`f$13` = state5
        this.`f$14` = state6
        this.`f$15` = state7
        this.`f$16` = state8
        this.`f$17` = state9
        this.`f$18` = state10
        this.`f$19` = state11
        this.`f$20` = state12
        this.`f$21` = state13
        this.`f$22` = state14
        this.`f$23` = state15
        this.`f$24` = state16
        this.`f$25` = state17
        this.`f$26` = state18
        this.`f$27` = state19
        this.`f$28` = state20
        this.`f$29` = state21
        this.`f$30` = list2
        this.`f$31` = flag
        this.`f$32` = state22
        this.`f$33` = state23
        this.`f$34` = state24
    }

    override fun invoke(o: Any?): Any? {
        // The trailing argument is cast to LazyListScope and throws if it is null or of another
        // type. The target's result is returned as Any? without inspection.
        return MainActivityKt.`$r8$lambda$E7_9PrYGo2cHK053oowInB1XBh4`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`,
            `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, `f$31`, `f$32`, `f$33`, `f$34`,
            o as LazyListScope
        )
    }
}

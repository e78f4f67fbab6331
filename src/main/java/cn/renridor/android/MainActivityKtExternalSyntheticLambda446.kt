/*
 * Keeps fourteen values and, on invoke with a Composer and an Int, passes f$0 through f$13 in
 * index order, then those two arguments, to one function in MainActivityKt and returns its result.
 * The constructor assigns each argument to the field at the same position, so the field order must
 * match the target's parameters.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Composable content callback: forwards its captured values, the [Composer] and the change flags to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda446` : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: Int
    @JvmField val `f$1`: String
    @JvmField val `f$2`: ExpenseRecordFilter
    @JvmField val `f$3`: String
    @JvmField val `f$4`: Boolean
    @JvmField val `f$5`: Function1<*, *>
    @JvmField val `f$6`: Function0<*>
    @JvmField val `f$7`: Function1<*, *>
    @JvmField val `f$8`: Function1<*, *>
    @JvmField val `f$9`: Function0<*>
    @JvmField val `f$10`: Modifier
    @JvmField val `f$11`: Int
    @JvmField val `f$12`: Int
    @JvmField val `f$13`: Int

    constructor(
        i: Int, s: String, filter: ExpenseRecordFilter, s1: String, flag: Boolean, function: Function1<*, *>,
        function1: Function0<*>, function2: Function1<*, *>, function3: Function1<*, *>, function4: Function0<*>,
        modifier: Modifier, i1: Int, i2: Int, i3: Int
    ) {
        // i goes to f$0, while i1, i2 and i3 go to f$11 through f$13. All four are Int, so mixing
        // them up compiles but changes what the target receives.
        this.`f$0` = i
        this.`f$1` = s
        this.`f$2` = filter
        this.`f$3` = s1
        this.`f$4` = flag
        this.`f$5` = function
        this.`f$6` = function1
        this.`f$7` = function2
        this.`f$8` = function3
        this.`f$9` = function4
        this.`f$10` = modifier
        this.`f$11` = i1
        this.`f$12` = i2
        this.`f$13` = i3
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return MainActivityKt.`$r8$lambda$ztgnUNCko_kQrDc84i96vkyYHss`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, o as Composer, o1 as Int
        )
    }
}

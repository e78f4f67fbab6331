/*
 * Keeps nineteen values and, when invoked with a Composer and an Int, forwards f$0 through f$18 in
 * index order, plus those two arguments, to one function in MainActivityKt, returning its result.
 * Each field is set from the constructor argument at the same position and never changes
 * afterwards.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

/** Composable content callback: forwards its captured values, the [Composer] and the change flags to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda533` : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: Boolean
    @JvmField val `f$1`: Boolean
    @JvmField val `f$2`: List<*>
    @JvmField val `f$3`: List<*>
    /**
     * f$4 and f$5 are nullable Ints; null is stored and forwarded unchanged.
     */
    @JvmField val `f$4`: Int?
    @JvmField val `f$5`: Int?
    @JvmField val `f$6`: Boolean
    @JvmField val `f$7`: String
    @JvmField val `f$8`: String
    @JvmField val `f$9`: String
    @JvmField val `f$10`: Function0<*>
    @JvmField val `f$11`: Function0<*>
    @JvmField val `f$12`: Function1<*, *>
    @JvmField val `f$13`: Function1<*, *>
    @JvmField val `f$14`: Function1<*, *>
    /**
     * The four Booleans sit at f$0, f$1, f$6 and f$15 and are captured by value. A swap among
     * flag, flag1, flag2 and flag3 therefore compiles and silently changes what the target sees.
     */
    @JvmField val `f$15`: Boolean
    @JvmField val `f$16`: Int
    @JvmField val `f$17`: Int
    @JvmField val `f$18`: Int

    constructor(
        flag: Boolean, flag1: Boolean, list: List<*>, list1: List<*>, number: Int?, number1: Int?, flag2: Boolean,
        s: String, s1: String, s2: String, function: Function0<*>, function1: Function0<*>,
        function2: Function1<*, *>, function3: Function1<*, *>, function4: Function1<*, *>, flag3: Boolean,
        i: Int, i1: Int, i2: Int
    ) {
        this.`f$0` = flag
        this.`f$1` = flag1
        this.`f$2` = list
        this.`f$3` = list1
        this.`f$4` = number
        this.`f$5` = number1
        this.`f$6` = flag2
        this.`f$7` = s
        this.`f$8` = s1
        this.`f$9` = s2
        this.`f$10` = function
        this.`f$11` = function1
        this.`f$12` = function2
        this.`f$13` = function3
        this.`f$14` = function4
        this.`f$15` = flag3
        this.`f$16` = i
        this.`f$17` = i1
        this.`f$18` = i2
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The cast throws if the first argument is not a Composer or the second is not an Int.
        return MainActivityKt.`$r8$lambda$oSrvMz0K5Fg_1UzE_Kpw5jXPaMQ`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, o as Composer, o1 as Int
        )
    }
}

/*
 * Stores twenty-two values and, when invoked with a Composer and an Int, forwards f$0 through f$21
 * in index order, then those two arguments, to one function in MainActivityKt, returning that
 * function's result. Each field gets the constructor argument at the same position. The fields are
 * a list, six strings, one nullable Int, a Boolean, nine callbacks, a Modifier and three Ints.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Composable content callback: forwards its captured values, the [Composer] and the change flags to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda467` : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: List<*>
    @JvmField val `f$1`: String
    @JvmField val `f$2`: String
    @JvmField val `f$3`: String
    /**
     * This is the only nullable field; null is accepted here and passed on unchanged.
     */
    @JvmField val `f$4`: Int?
    @JvmField val `f$5`: String
    @JvmField val `f$6`: String
    @JvmField val `f$7`: String
    @JvmField val `f$8`: Boolean
    @JvmField val `f$9`: Function1<*, *>
    @JvmField val `f$10`: Function1<*, *>
    @JvmField val `f$11`: Function1<*, *>
    /**
     * The seven Function1 fields from f$9 to f$15 share one type, so a swap in the constructor
     * call compiles while wiring a different handler into each slot.
     */
    @JvmField val `f$12`: Function1<*, *>
    @JvmField val `f$13`: Function1<*, *>
    @JvmField val `f$14`: Function1<*, *>
    @JvmField val `f$15`: Function1<*, *>
    @JvmField val `f$16`: Function0<*>
    @JvmField val `f$17`: Function0<*>
    @JvmField val `f$18`: Modifier
    @JvmField val `f$19`: Int
    @JvmField val `f$20`: Int
    @JvmField val `f$21`: Int

    constructor(
        list: List<*>, s: String, s1: String, s2: String, number: Int?, s3: String, s4: String, s5: String,
        flag: Boolean, function: Function1<*, *>, function1: Function1<*, *>, function2: Function1<*, *>,
        function3: Function1<*, *>, function4: Function1<*, *>, function5: Function1<*, *>,
        function6: Function1<*, *>, function7: Function0<*>, function8: Function0<*>, modifier: Modifier,
        i: Int, i1: Int, i2: Int
    ) {
        this.`f$0` = list
        this.`f$1` = s
        this.`f$2` = s1
        this.`f$3` = s2
        this.`f$4` = number
        this.`f$5` = s3
        this.`f$6` = s4
        this.`f$7` = s5
        this.`f$8` = flag
        this.`f$9` = function
        this.`f$10` = function1
        this.`f$11` = function2
        this.`f$12` = function3
        this.`f$13` = function4
        this.`f$14` = function5
        this.`f$15` = function6
        this.`f$16` = function7
        this.`f$17` = function8
        this.`f$18` = modifier
        this.`f$19` = i
        this.`f$20` = i1
        this.`f$21` = i2
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The first argument is cast to Composer and the second to Int; a mismatch throws before
        // any forwarding.
        return MainActivityKt.`$r8$lambda$RhOpiEKow0q83oHWr7AWci7NK3s`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`,
            o as Composer, o1 as Int
        )
    }
}

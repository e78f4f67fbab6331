/*
 * Holds twenty-seven values and, when invoked with a Composer and an Int, forwards f$0 through
 * f$26 in index order, then those two arguments, to one function in MainActivityKt, returning its
 * result. Every field is set once in the constructor from the argument at the same position. The
 * captured data is an egg, a list, calendar and advice payloads, a date, four strings and three
 * Booleans, followed by ten callbacks, a Modifier and four Ints.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import java.time.LocalDate

/** Composable content callback: forwards its captured values, the [Composer] and the change flags to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda422` : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: IncubationEgg
    @JvmField val `f$1`: List<*>
    @JvmField val `f$2`: IncubationCalendarPayload
    @JvmField val `f$3`: IncubationAdvicePayload
    @JvmField val `f$4`: String
    @JvmField val `f$5`: LocalDate
    @JvmField val `f$6`: String
    @JvmField val `f$7`: String
    @JvmField val `f$8`: String
    @JvmField val `f$9`: Boolean
    @JvmField val `f$10`: Boolean
    @JvmField val `f$11`: Boolean
    @JvmField val `f$12`: Function1<*, *>
    @JvmField val `f$13`: Function1<*, *>
    @JvmField val `f$14`: Function1<*, *>
    @JvmField val `f$15`: Function1<*, *>
    @JvmField val `f$16`: Function0<*>
    @JvmField val `f$17`: Function0<*>
    /**
     * The Function1 fields f$12 to f$15 and f$18 to f$21 share one type, and the two Function0
     * fields split the run. Passing a callback in the wrong slot therefore compiles without
     * complaint.
     */
    @JvmField val `f$18`: Function1<*, *>
    @JvmField val `f$19`: Function1<*, *>
    @JvmField val `f$20`: Function1<*, *>
    @JvmField val `f$21`: Function1<*, *>
    @JvmField val `f$22`: Modifier
    /**
     * The four trailing Ints are stored and forwarded unchanged; nothing here reads or adjusts
     * them.
     */
    @JvmField val `f$23`: Int
    @JvmField val `f$24`: Int
    @JvmField val `f$25`: Int
    @JvmField val `f$26`: Int

    constructor(
        egg: IncubationEgg, list: List<*>, payload: IncubationCalendarPayload, payload1: IncubationAdvicePayload,
        s: String, date: LocalDate, s1: String, s2: String, s3: String, flag: Boolean, flag1: Boolean,
        flag2: Boolean, function: Function1<*, *>, function1: Function1<*, *>, function2: Function1<*, *>,
        function3: Function1<*, *>, function4: Function0<*>, function5: Function0<*>, function6: Function1<*, *>,
        function7: Function1<*, *>, function8: Function1<*, *>, function9: Function1<*, *>, modifier: Modifier,
        i: Int, i1: Int, i2: Int, i3: Int
    ) {
        this.`f$0` = egg
        this.`f$1` = list
        this.`f$2` = payload
        this.`f$3` = payload1
        this.`f$4` = s
        this.`f$5` = date
        this.`f$6` = s1
        this.`f$7` = s2
        this.`f$8` = s3
        this.`f$9` = flag
        this.`f$10` = flag1
        this.`f$11` = flag2
        this.`f$12` = function
        this.`f$13` = function1
        this.`f$14` = function2
        this.`f$15` = function3
        this.`f$16` = function4
        this.`f$17` = function5
        this.`f$18` = function6
        this.`f$19` = function7
        this.`f$20` = function8
        this.`f$21` = function9
        this.`f$22` = modifier
        this.`f$23` = i
        this.`f$24` = i1
        this.`f$25` = i2
        this.`f$26` = i3
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return MainActivityKt.`$r8$lambda$xJ7LL760ytNpcRPxxNw7VPrciMY`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`,
            `f$23`, `f$24`, `f$25`, `f$26`, o as Composer, o1 as Int
        )
    }
}

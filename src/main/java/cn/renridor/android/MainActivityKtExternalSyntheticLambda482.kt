/*
 * Holds fourteen values and, when invoked with a Composer and an Int, passes f$0 through f$13 in
 * index order, then both arguments, to one function in MainActivityKt, returning its result. The
 * constructor fills each field from the argument at the same position.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

/** Composable content callback: forwards its captured values, the [Composer] and the change flags to MainActivityKt. */
class `MainActivityKt$$ExternalSyntheticLambda482` : Function2<Any?, Any?, Any?> {
    @JvmField val `f$0`: RenriDorApiClient
    @JvmField val `f$1`: AppUser
    /**
     * The five Int fields are scattered at f$2, f$5 and f$11 to f$13. Because they share a type,
     * constructor arguments i through i4 must stay in order, or the wrong number reaches the
     * target without any compile error.
     */
    @JvmField val `f$2`: Int
    @JvmField val `f$3`: ParrotSummary
    @JvmField val `f$4`: Map<*, *>
    @JvmField val `f$5`: Int
    @JvmField val `f$6`: Function0<*>
    @JvmField val `f$7`: Function0<*>
    @JvmField val `f$8`: Function0<*>
    @JvmField val `f$9`: Function1<*, *>
    @JvmField val `f$10`: Function1<*, *>
    @JvmField val `f$11`: Int
    @JvmField val `f$12`: Int
    @JvmField val `f$13`: Int

    constructor(
        client: RenriDorApiClient, user: AppUser, i: Int, summary: ParrotSummary, map: Map<*, *>, i1: Int,
        function: Function0<*>, function1: Function0<*>, function2: Function0<*>, function3: Function1<*, *>,
        function4: Function1<*, *>, i2: Int, i3: Int, i4: Int
    ) {
        this.`f$0` = client
        this.`f$1` = user
        this.`f$2` = i
        this.`f$3` = summary
        this.`f$4` = map
        this.`f$5` = i1
        this.`f$6` = function
        this.`f$7` = function1
        this.`f$8` = function2
        this.`f$9` = function3
        this.`f$10` = function4
        this.`f$11` = i2
        this.`f$12` = i3
        this.`f$13` = i4
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return MainActivityKt.`$r8$lambda$g_WUjkd0PHLqc_VAsUMYoMxTbPU`(
            `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`,
            `f$10`, `f$11`, `f$12`, `f$13`, o as Composer, o1 as Int
        )
    }
}

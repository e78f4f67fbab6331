/*
 * Holds a Modifier, eleven callbacks and three Ints as a (Composer, Int) -> Unit value; each call
 * passes them, followed by its own composer and flags, to lambda538Body.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Forwards the captured arguments to [lambda538Body]. */
class MainActivityLambda538(
    val modifier: Modifier,
    val onAction1: Function0<Unit>,
    val onAction2: Function0<Unit>,
    val onAction3: Function0<Unit>,
    val onAction4: Function0<Unit>,
    val onAction5: Function0<Unit>,
    val onAction6: Function0<Unit>,
    val onAction7: Function0<Unit>,
    val onAction8: Function0<Unit>,
    val onAction9: Function0<Unit>,
    val onAction10: Function0<Unit>,
    val onAction11: Function0<Unit>,
    val updateChanged: Int,
    val updateChanged1: Int,
    val updateChanged2: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // Arguments match by position only: the eleven Function0 values share a type, as do the
        // three Ints, so a swapped pair still compiles but lands in the wrong parameter.
        lambda538Body(
            modifier,
            onAction1,
            onAction2,
            onAction3,
            onAction4,
            onAction5,
            onAction6,
            onAction7,
            onAction8,
            onAction9,
            onAction10,
            onAction11,
            updateChanged,
            updateChanged1,
            updateChanged2,
            composer,
            flags,
        )
    }
}

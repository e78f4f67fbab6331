package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Callable with no arguments, passed where a Function0 is needed, that leaves home widget edit
 * mode through the shared state.
 */
internal class ExitHomeWidgetEditModeAction(
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "exitHomeWidgetEditMode",
    "HomeScreen\$exitHomeWidgetEditMode(Landroidx/compose/runtime/MutableState;)V",
    0,
), Function0<Unit> {
    override fun invoke() {
        `HomeScreen$exitHomeWidgetEditMode`(isHomeWidgetEditMode)
    }
}

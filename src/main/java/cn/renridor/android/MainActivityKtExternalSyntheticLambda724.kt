/*
 * Holds fifteen captured values (strings, callbacks, a list, a Modifier and three trailing Ints)
 * and acts as a composable content lambda. invoke takes the Composer and Int that Compose supplies
 * and calls MarkdownOutlinedTextField$lambda$724 with every field and then those two, returning
 * its result.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class MainActivityKtExternalSyntheticLambda724(@JvmField val onValueChange: String, @JvmField val label: Function1<*, *>, @JvmField val isError: List<*>, @JvmField val errorMessage: String, @JvmField val enableMarkdownPreviewToggle: Function1<*, *>, @JvmField val min: String, @JvmField val onSearchClick: Function1<*, *>, @JvmField val upLabel: String, @JvmField val downLabel: Function1<*, *>, @JvmField val helperText: String, @JvmField val onHelpToggle: Function1<*, *>, @JvmField val isAbsolutePosition: Modifier, @JvmField val `$changed`: Int, @JvmField val `$changed1`: Int, @JvmField val `$default`: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The Int argument is passed after $changed, $changed1 and $default as a separate parameter,
     * so it is never merged with them here.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? = `MarkdownOutlinedTextField$lambda$724`(this.onValueChange, this.label, this.isError, this.errorMessage, this.enableMarkdownPreviewToggle, this.min, this.onSearchClick, this.upLabel, this.downLabel, this.helperText, this.onHelpToggle, this.isAbsolutePosition, this.`$changed`, this.`$changed1`, this.`$default`, obj as Composer, obj2 as Int)
}

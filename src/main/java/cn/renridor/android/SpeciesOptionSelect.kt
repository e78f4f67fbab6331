/*
 * Binds onSelect to one option so a no-argument click handler passes that option's id.
 */
package cn.renridor.android

internal class SpeciesOptionSelect(private val onSelect: (Int?) -> Unit, private val option: ParrotSpeciesOption) : () -> Unit {
    override fun invoke() {
        onSelect(option.id)
    }
}

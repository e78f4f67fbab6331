/*
 * Shows an optional weight input in grams as a lazy list item, kept as raw text in caller-owned
 * state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun LazyItemScope.EditParrotWeightField(
                    weightText: MutableState<String>,
                ) {
                    // The decimal keyboard does not validate input; weightText holds raw text, so
                    // any number parsing happens wherever it is read.
                    AppTextInput(
                        label = "体重（可选，g）",
                        value = weightText.value,
                        placeholder = "例如 96.2",
                        keyboardType = KeyboardType.Decimal,
                        onValueChange = { value -> weightText.value = value }
                    )
                }

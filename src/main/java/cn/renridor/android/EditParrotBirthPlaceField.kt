/*
 * Shows an optional birth place text input as a lazy list item, bound to state the caller owns.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun LazyItemScope.EditParrotBirthPlaceField(
                    birthPlace: MutableState<String>,
                ) {
                    // Edits are stored unchanged in birthPlace; the field shows only that value,
                    // so without this write typing would have no effect.
                    AppTextInput(
                        label = "出生地（可选）",
                        value = birthPlace.value,
                        placeholder = "例如 上海、成都、繁育人家中",
                        keyboardType = KeyboardType.Text,
                        onValueChange = { value -> birthPlace.value = value }
                    )
                }

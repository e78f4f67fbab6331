/*
 * Shows an optional notes text input as a lazy list item, bound to state the caller owns.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun LazyItemScope.EditParrotNotesField(
                    notes: MutableState<String>,
                ) {
                    // Edits are stored unchanged in notes, with no trimming or length limit here;
                    // the field shows only notes.value.
                    AppTextInput(
                        label = "备注（可选）",
                        value = notes.value,
                        placeholder = "例如 手养雌鸟，性格亲人",
                        keyboardType = KeyboardType.Text,
                        onValueChange = { value -> notes.value = value }
                    )
                }

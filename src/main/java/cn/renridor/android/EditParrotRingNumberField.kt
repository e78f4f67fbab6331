/*
 * Shows an optional ring number text input as a lazy list item, bound to state the caller owns.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun LazyItemScope.EditParrotRingNumberField(
                    ringNumber: MutableState<String>,
                ) {
                    // Any text is accepted and stored unchanged in ringNumber; the placeholder
                    // hints at a format, but nothing here enforces it.
                    AppTextInput(
                        label = "脚环号（可选）",
                        value = ringNumber.value,
                        placeholder = "例如 PK-2026-001",
                        keyboardType = KeyboardType.Text,
                        onValueChange = { value -> ringNumber.value = value }
                    )
                }

/*
 * Shows the form's error message as small medium-weight text in the theme's sick color.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.EditParrotErrorItem(errorMessage: MutableState<String?>) {
                    // A null message is shown as empty text, so the item can stay in the list
                    // whether or not an error is set.
                    Text(
                        text = errorMessage.value.orEmpty(),
                        color = PkTheme.sick,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

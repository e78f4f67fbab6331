/*
 * Provides the outlined multi-line input used on the feedback page, fully controlled by the
 * caller's value and onValueChange.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A multi-line text field showing [hint] while empty; [label] names it to accessibility. */
@Composable
internal fun FeedbackTextInput(label: String, hint: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).semantics { contentDescription = label },
        placeholder = { Text(hint, color = PkTheme.hintText, fontSize = 14.sp) },
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = PkTheme.primaryGreen, unfocusedBorderColor = PkTheme.border),
    )
}

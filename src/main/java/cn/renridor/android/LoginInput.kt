/*
 * Draws a full-width, 56 dp sign-in field whose look is fixed here: the icon kind picks a filled
 * Material icon, secure masks the text with the password transformation, and keyboardType only
 * chooses the keyboard shown. The text is held by the caller: the field shows value and reports
 * each edit through onValueChange.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * A one-line sign-in field with its icon; secure fields hide what is typed.
 */
@Composable
internal fun LoginInput(
    icon: LoginAuthIconKind,
    placeholder: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    secure: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    // The height is fixed at 56 dp rather than left to the content.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        placeholder = { Text(placeholder, color = PkTheme.hintText) },
        leadingIcon = {
            Icon(
                imageVector = when (icon) {
                    // The when has no else branch, so these four cases cover every
                    // LoginAuthIconKind and a new kind needs a case here; ShieldCheck is shown as
                    // a check circle.
                    LoginAuthIconKind.Iphone -> Icons.Filled.Phone
                    LoginAuthIconKind.ShieldCheck -> Icons.Filled.CheckCircle
                    LoginAuthIconKind.Person -> Icons.Filled.Person
                    LoginAuthIconKind.Lock -> Icons.Filled.Lock
                },
                contentDescription = null,
                tint = PkTheme.hintText,
            )
        },
        singleLine = true,
        visualTransformation = if (secure) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = PkTheme.primaryGreen,
            unfocusedBorderColor = PkTheme.border,
        ),
    )
}

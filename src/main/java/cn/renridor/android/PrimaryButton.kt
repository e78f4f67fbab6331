/*
 * Draws a full-width 48dp green button that swaps its text for a small white spinner while
 * loading, with an optional hint caption centred under it. Loading also disables the button, so a
 * tap cannot fire again during a request. The disabled colours keep the content white on a faded
 * green.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 主题绿色的主按钮；加载时显示转圈，[caption] 显示在按钮下方。 */
@Composable
internal fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    onClick: () -> Unit,
) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Button(
            onClick = onClick,
            enabled = enabled && !isLoading,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = PkTheme.primaryGreen,
                contentColor = Color.White,
                disabledContainerColor = PkTheme.primaryGreen.copy(alpha = 0.45f),
                disabledContentColor = Color.White,
            ),
        ) {
            // The spinner replaces the text, and the fixed 48dp height keeps the button's size
            // unchanged when it does.
            if (isLoading) {
                CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // The caption is outside the Button, so it keeps the hint colour whether or not the button
        // is enabled.
        if (caption != null) Text(caption, color = PkTheme.hintText, fontSize = 12.sp)
    }
}

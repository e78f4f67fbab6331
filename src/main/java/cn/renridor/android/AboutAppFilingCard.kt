/*
 * Renders a centred card with the logo, two fixed text lines, a version pill, a label and a
 * tappable filing number. The version text comes from androidProfileVersionText(context). Tapping
 * the number builds an ACTION_VIEW intent from the app_filing_query_url string resource and starts
 * it with the same Context. If startActivity throws, runCatching catches the error and a long
 * toast is shown instead of the exception escaping the click handler. The passed Context is used
 * three ways: it resolves both resource strings, feeds the version text and launches the activity.
 */
package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declared on LazyItemScope so it can only be called from inside a lazy list item block; the body
 * never uses the receiver itself.
 */
@Composable
internal fun LazyItemScope.AboutAppFilingCard(context: Context) {
    GlassCard(
        modifier = Modifier.padding(horizontal = 16.dp),
        cornerRadius = 20.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A null contentDescription makes accessibility services treat the logo as decorative
            // and skip it.
            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = null,
                modifier = Modifier
                    .size(74.dp)
                    .clip(RoundedCornerShape(18.dp))
            )
            Text("\u9e66\u9e49\u7ba1\u5bb6", color = PkTheme.primaryText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("\u7528\u5fc3\u5475\u62a4\u6bcf\u4e00\u53ea\u5c0f\u9e66\u9e49", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The pill fill is the same green as its text at 14% alpha, so the background is a
            // faint tint of the label colour.
            StatusPill("\u7248\u672c ${androidProfileVersionText(context)}", PkTheme.primaryGreen.copy(alpha = 0.14f), PkTheme.primaryGreen)
            Text("APP \u5907\u6848\u53f7", color = PkTheme.secondaryText, fontSize = 12.sp)
            TextButton(
                onClick = {
                    val openQuery = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(context.getString(R.string.app_filing_query_url))
                    )
                    if (runCatching { context.startActivity(openQuery) }.isFailure) {
                        // Reached whenever startActivity fails, for example with
                        // ActivityNotFoundException when no installed app can handle the URL.
                        // LENGTH_LONG keeps the fallback message up longer than the short
                        // duration.
                        Toast.makeText(
                            context,
                            "\u65e0\u6cd5\u6253\u5f00\u6d4f\u89c8\u5668\uff0c\u8bf7\u8bbf\u95ee beian.miit.gov.cn \u67e5\u8be2",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            ) {
                // The visible number and the URL opened on tap are separate string resources, so
                // changing one does not update the other.
                Text(
                    text = context.getString(R.string.app_filing_number),
                    color = PkTheme.primaryGreen,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

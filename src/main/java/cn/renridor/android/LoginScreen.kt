/*
 * Builds the sign-in page as a lazy list of two items, a branded header and the form, with the
 * agreement dialog drawn over it. Every piece of form state is created here and handed to
 * LoginItemContent, so the form and this screen share the same state objects. This composable
 * itself reacts to only two of them. A positive codeCountdown starts the countdown effect, and a
 * non-null activeAgreementDocument opens its dialog until that value is cleared.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * The sign-in page: owns the form's state, ticks the code countdown down once a second and shows
 * the agreement being read.
 */
@Composable
internal fun LoginScreen(apiClient: RenriDorApiClient, onLogin: (AppUser) -> Unit) {
    // Anything launched on scope is cancelled when LoginScreen leaves the composition, because
    // rememberCoroutineScope ties the scope to this call site.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are remembered without keys, so they survive recomposition but start over if
    // the screen leaves and re-enters the composition.
    val isSubmitting = remember { mutableStateOf(false) }
    val isWeChatSubmitting = remember { mutableStateOf(false) }
    val accepted = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showOtherLoginMethods = remember { mutableStateOf(false) }
    // A new sign-in page always starts on phone-code sign-in.
    val method = remember { mutableStateOf(AuthMethod.PhoneCode) }
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val isSendingCode = remember { mutableStateOf(false) }
    // Zero means no countdown is running. A positive value is the number of one-second steps left.
    val codeCountdown = remember { mutableStateOf(0) }
    val debugCode = remember { mutableStateOf<String?>(null) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val activeAgreementDocument = remember { mutableStateOf<AgreementDocument?>(null) }
    // Keying the effect on the value restarts it after every decrement. From 60, the effect waits
    // a second and writes 59, which relaunches it, and so on down to 0, where the check ends the
    // chain. Writing a new value during the wait cancels the pending delay and counts down from
    // the new value.
    LaunchedEffect(codeCountdown.value) {
        if (codeCountdown.value > 0) {
            delay(1_000)
            codeCountdown.value -= 1
        }
    }
    // The status bar and IME paddings keep the header and form clear of the system bar and the
    // keyboard.
    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding().imePadding(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Image(
                    painter = painterResource(R.drawable.login_hero_parrot),
                    contentDescription = null,
                    modifier = Modifier.size(120.dp).clip(RoundedCornerShape(28.dp)),
                )
                Text("鹦鹉管家", color = PkTheme.primaryText, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Text("用心呵护每一只小鹦鹉", color = PkTheme.secondaryText, fontSize = 14.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Both `when` expressions must be exhaustive over LoginFeatureIconKind. Adding
                    // an entry therefore fails to compile until it gets both an icon and a label.
                    LoginFeatureIconKind.entries.forEach { kind ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            Icon(
                                imageVector = when (kind) {
                                    LoginFeatureIconKind.ShieldCheck -> Icons.Filled.CheckCircle
                                    LoginFeatureIconKind.ChartBar -> Icons.Filled.DateRange
                                    LoginFeatureIconKind.Heart -> Icons.Filled.Favorite
                                },
                                contentDescription = null,
                                tint = PkTheme.primaryGreen,
                                modifier = Modifier.size(16.dp),
                            )
                            Text(
                                when (kind) {
                                    LoginFeatureIconKind.ShieldCheck -> "数据安全"
                                    LoginFeatureIconKind.ChartBar -> "养护记录"
                                    LoginFeatureIconKind.Heart -> "健康关怀"
                                },
                                color = PkTheme.secondaryText,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }
        // The whole form lives in one list item, so it scrolls as a single block under the header.
        item {
            LoginItemContent(context, scope, apiClient, onLogin, isSubmitting, isWeChatSubmitting, accepted, errorMessage, showOtherLoginMethods, method, phone, code, isSendingCode, codeCountdown, debugCode, username, password, activeAgreementDocument)
        }
    }
    // The dialog is declared after the list, so it draws on top. Both dismissing and confirming
    // clear the document. The body is capped at 420 dp and scrolls inside the dialog, so a long
    // agreement never pushes the button off screen.
    activeAgreementDocument.value?.let { document ->
        AlertDialog(
            onDismissRequest = { activeAgreementDocument.value = null },
            title = { Text(document.title) },
            text = {
                Text(
                    document.bodyText,
                    modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                    fontSize = 14.sp,
                )
            },
            confirmButton = {
                TextButton(onClick = { activeAgreementDocument.value = null }) { Text("我知道了") }
            },
        )
    }
}

/*
 * Hosts the transfer sheet in two modes chosen by a segmented control: hand the parrot to an
 * account typed in, or generate a claim code. All form state is local to the sheet. The request
 * itself runs in transferParrotSubmit on this composition's coroutine scope, which receives the
 * states it updates. In code mode the button goes through three steps: generate, show the code,
 * then a last tap that only closes the sheet.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * 过户面板：转给指定账号（完成后 [onTransferred]），或生成过户码，由对方在「添加鹦鹉」里用它认领。
 */
@Composable
internal fun ParrotTransferSheet(detail: ParrotDetail, apiClient: RenriDorApiClient, currentUser: AppUser, onDismiss: () -> Unit, onTransferred: () -> Unit) {
    // This scope is tied to the sheet's composition, so a submit still running is cancelled when
    // the sheet leaves.
    val scope = rememberCoroutineScope()
    val mode = remember { mutableStateOf(ParrotTransferMode.Account) }
    val targetAccount = remember { mutableStateOf("") }
    val generatedCode = remember { mutableStateOf<String?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Each call launches a new coroutine. Repeat taps are held off only by PrimaryButton, which
    // disables itself while isSubmitting is true.
    val submit = { scope.launch { transferParrotSubmit(isSubmitting, errorMessage, currentUser, apiClient, detail, mode, targetAccount, generatedCode, onTransferred) } }
    // While a submit is in flight, a scrim tap or back press is ignored.
    ParrotSheet("过户「${detail.name}」", { if (!isSubmitting.value) onDismiss() }) {
        // Segments are keyed by enum name and mapped back with valueOf. Switching clears the error
        // from the other mode but keeps the typed account and any generated code.
        SettingsSegmentedControl(ParrotTransferMode.entries.map { it.name to it.title }, mode.value.name) {
            mode.value = ParrotTransferMode.valueOf(it)
            errorMessage.value = null
        }
        if (mode.value == ParrotTransferMode.Account) {
            AppTextInput("对方账号", targetAccount.value, "对方的手机号或用户名", KeyboardType.Text) { targetAccount.value = it }
            Text("过户后，这只鹦鹉和它的档案会转到对方名下。", color = PkTheme.secondaryText, fontSize = 13.sp)
        } else {
            // Copied to a local so that the null check below smart-casts it.
            val code = generatedCode.value
            if (code != null) {
                Text("过户码：$code", color = PkTheme.primaryText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("24小时内有效。请对方在「添加鹦鹉 - 过户码认领」中输入。", color = PkTheme.secondaryText, fontSize = 13.sp)
            } else {
                Text("生成过户码后，对方可用它认领这只鹦鹉。", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
        }
        errorMessage.value?.let { Text(it, color = PkTheme.sick, fontSize = 13.sp) }
        // Account mode always shows 确认过户. Code mode shows 生成过户码 until a code exists, then 完成.
        val label = when {
            mode.value == ParrotTransferMode.Account -> "确认过户"
            generatedCode.value == null -> "生成过户码"
            else -> "完成"
        }
        PrimaryButton(label, isLoading = isSubmitting.value) {
            // Once a code has been generated in code mode, the button only closes the sheet; in
            // every other case it submits.
            if (mode.value == ParrotTransferMode.Code && generatedCode.value != null) onDismiss() else submit()
        }
    }
}

/*
 * Builds the account management page from one set of remembered states shared by the binding item,
 * the bind-phone form, the login item and the delete section. Every server call from this screen
 * goes through the local run helper, which allows one call at a time, clears message before
 * starting and puts a failure's text into message. The message item at the end shows that text
 * green or red depending on how it ends.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Account management: the bound phone and WeChat, the login password, and deleting the account,
 * which asks for the words "删除账号" first and then logs out.
 */
@Composable
internal fun AccountManagementScreen(
    apiClient: RenriDorApiClient,
    user: AppUser,
    onUserChanged: (AppUser) -> Unit,
    onBack: () -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are remembered without keys, so they survive recomposition and are not reset
    // when a different user is passed in; the binding item writes into the same holders.
    val bindPhone = remember { mutableStateOf("") }
    val bindCode = remember { mutableStateOf("") }
    val debugCode = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val showBindPhoneForm = remember { mutableStateOf(false) }
    val isBindingWeChat = remember { mutableStateOf(false) }
    val isDeletingAccount = remember { mutableStateOf(false) }
    val deleteConfirmText = remember { mutableStateOf("") }
    val showDeleteForm = remember { mutableStateOf(false) }
    // busy guards run, so taps are dropped while a call is in flight, and it also drives the bind
    // button's loading state.
    val busy = remember { mutableStateOf(false) }
    // run is a plain local function rebuilt on each recomposition, but it only reads the
    // remembered busy and message holders, so the guard holds across recompositions.
    fun run(action: suspend () -> Unit) {
        if (busy.value) return
        busy.value = true
        message.value = null
        scope.launch {
            // A failure sets message to the exception's text, or to 操作失败 when it has none; busy is
            // cleared after success or failure, so the next tap can run.
            runCatching { action() }.onFailure { message.value = it.message ?: "操作失败" }
            busy.value = false
        }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { AccountManagementHeaderItem(onBack) }
        item {
            // A new AccountBindingItem is built on each composition of this item; it keeps only
            // the references passed in, so all its state lives in the holders above.
            with(AccountBindingItem(user, bindPhone, context, scope, apiClient, onUserChanged, bindCode, debugCode, message, showBindPhoneForm, isBindingWeChat)) { Content() }
        }
        if (showBindPhoneForm.value) item {
            GlassCard(Modifier.padding(horizontal = 16.dp)) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The phone is trimmed on every edit, so leading or trailing spaces never
                    // reach sendPhoneCode or bindPhone.
                    AppTextInput("手机号", bindPhone.value, "请输入手机号", KeyboardType.Phone) { bindPhone.value = it.trim() }
                    // take(6) keeps at most six characters; the number keyboard only suggests
                    // digits and nothing here filters other characters.
                    AppTextInput("验证码", bindCode.value, "6位验证码", KeyboardType.Number) { bindCode.value = it.take(6) }
                    OutlineActionButton("获取验证码") {
                        // The returned debugCode, when present, is stored and shown below as the
                        // development code.
                        run { debugCode.value = apiClient.sendPhoneCode(bindPhone.value, "bind_phone").debugCode }
                    }
                    debugCode.value?.let { Text("开发验证码：$it", color = PkTheme.secondaryText, fontSize = 13.sp) }
                    PrimaryButton("确认绑定", enabled = bindCode.value.isNotBlank(), isLoading = busy.value) {
                        run {
                            // onUserChanged gets the user returned by the server before the form
                            // closes; if bindPhone throws, the form stays open and the error
                            // appears in the message item.
                            onUserChanged(apiClient.bindPhone(bindPhone.value, bindCode.value.trim(), CompatibilityHeaders.from(user)))
                            showBindPhoneForm.value = false
                            // This text ends with 已绑定, so the message item shows it in green.
                            message.value = "手机号已绑定"
                        }
                    }
                }
            }
        }
        item { with(AccountManagementLoginItem(user, apiClient, onUserChanged)) { Content() } }
        item {
            GlassCard(Modifier.padding(horizontal = 16.dp), cornerRadius = 4.dp) {
                // The delete content toggles showDeleteForm, and the confirmation form below is
                // drawn in the same card while that flag is set.
                AccountManagementDeleteContent(isDeletingAccount, deleteConfirmText, message, showDeleteForm).Content()
                if (showDeleteForm.value) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("删除后个人资料无法恢复。请输入“删除账号”确认。", color = PkTheme.sick, fontSize = 13.sp)
                        AppTextInput("确认文字", deleteConfirmText.value, "删除账号") { deleteConfirmText.value = it }
                        // The comparison trims the input, so surrounding spaces are accepted, but
                        // the words themselves must match exactly.
                        PrimaryButton("确认删除", enabled = deleteConfirmText.value.trim() == "删除账号", isLoading = isDeletingAccount.value) {
                            // isDeletingAccount is separate from busy so that only the delete
                            // button shows loading; the finally block clears it whether
                            // deleteAccount returns or throws.
                            isDeletingAccount.value = true
                            run {
                                try {
                                    apiClient.deleteAccount(CompatibilityHeaders.from(user))
                                    // onLogout runs only after deleteAccount returns; a failure
                                    // skips it and run shows the error instead.
                                    onLogout()
                                } finally {
                                    isDeletingAccount.value = false
                                }
                            }
                        }
                    }
                }
            }
        }
        message.value?.let { text ->
            item {
                // For example 手机号已绑定 ends with 已绑定 and is shown green, while 操作失败 matches neither
                // ending and is shown red.
                val done = text.endsWith("成功") || text.endsWith("已绑定")
                Text(text, Modifier.padding(horizontal = 20.dp), color = if (done) PkTheme.primaryGreen else PkTheme.sick, fontSize = 13.sp)
            }
        }
    }
}

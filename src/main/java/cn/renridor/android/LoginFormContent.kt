/*
 * Draws a Compose login form whose primary path is WeChat sign-in, with phone-code and
 * username-password sign-in hidden behind a toggle. Every value the form shows or edits lives in
 * MutableState holders supplied by the caller, so recomposition picks up changes made here or by
 * the launched helpers. Taps start startWeChatLogin, sendLoginPhoneCode or submitLogin, each
 * handed the relevant holders and apiClient; the two network helpers run in the supplied coroutine
 * scope. The two submitting flags gate each other, so only one sign-in attempt can be started at a
 * time.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: it only reads and writes the injected holders, so creating a new
 * instance over the same holders leaves the form contents unchanged.
 */
internal class LoginFormContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val onSignedIn: (AppUser) -> Unit,
    private val isSubmittingState: MutableState<Boolean>,
    private val isWeChatSubmittingState: MutableState<Boolean>,
    private val acceptedState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val showOtherLoginMethodsState: MutableState<Boolean>,
    private val methodState: MutableState<AuthMethod>,
    private val phoneState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val isSendingCodeState: MutableState<Boolean>,
    private val codeCountdownState: MutableState<Int>,
    private val debugCodeState: MutableState<String?>,
    private val usernameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val activeAgreementDocumentState: MutableState<AgreementDocument?>,
) {
    /**
     * Being an operator invoke, an instance is drawn by calling it like a composable function.
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                val isSubmitting by isSubmittingState
                val isWeChatSubmitting by isWeChatSubmittingState
                // The WeChat button disables itself while either kind of sign-in is running, but
                // spins only for the WeChat one.
                PrimaryButton(
                    text = "使用微信登录",
                    enabled = !isSubmitting && !isWeChatSubmitting,
                    isLoading = isWeChatSubmitting,
                    onClick = {
                        startWeChatLogin(context, isSubmittingState, isWeChatSubmittingState, acceptedState, errorMessageState, scope, apiClient, onSignedIn)
                    },
                )
                val showOtherLoginMethods by showOtherLoginMethodsState
                // This button is never disabled; instead its click handler ignores taps while a
                // sign-in is running.
                OutlineActionButton(
                    text = if (showOtherLoginMethods) "收起其他登录方式" else "其他登录方式",
                    onClick = {
                        if (!isSubmitting && !isWeChatSubmitting) {
                            // Clearing the error here means a message from before the toggle is
                            // not left showing.
                            showOtherLoginMethodsState.value = !showOtherLoginMethodsState.value
                            errorMessageState.value = null
                        }
                    },
                )
                // The form is split into two blocks guarded by this flag, so the agreement row and
                // error text stay visible and sit between the inputs and the submit button.
                if (showOtherLoginMethods) {
                val method by methodState
                AuthTabs(method, onSelect = { methodState.value = it })
                // Any method other than PhoneCode falls through to the username and password
                // fields.
                if (method == AuthMethod.PhoneCode) {
                    val phone by phoneState
                    LoginInput(LoginAuthIconKind.Iphone, "请输入手机号", phone, KeyboardType.Phone, false, { phoneState.value = it })
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.weight(1f)) {
                            val code by codeState
                            LoginInput(LoginAuthIconKind.ShieldCheck, "6位验证码", code, KeyboardType.Number, false, { codeState.value = it })
                        }
                        val isSendingCode by isSendingCodeState
                        val countdown by codeCountdownState
                        // For example, a non-blank phone, no send in flight and a countdown of 0
                        // allow sending; with a countdown of 42 the label reads 42s, turns the
                        // hint colour and ignores taps.
                        val canSend = phone.isNotBlank() && !isSendingCode && countdown == 0
                        Text(
                            text = when {
                                // Sending takes precedence over the countdown, so the label reads
                                // 发送中 even if a countdown value is still set.
                                isSendingCode -> "发送中"
                                countdown > 0 -> "${countdown}s"
                                else -> "获取验证码"
                            },
                            modifier = Modifier
                                .height(52.dp)
                                .width(96.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .border(1.dp, PkTheme.border, RoundedCornerShape(12.dp))
                                .appClickable(canSend) {
                                    // Without accepted terms the tap only sets an error message
                                    // and sends nothing.
                                    if (!acceptedState.value) {
                                        errorMessageState.value = "请先阅读并同意用户协议和隐私政策"
                                    } else {
                                        // The phone is read from its state inside
                                        // sendLoginPhoneCode, so edits made after the tap can
                                        // still reach the request.
                                        scope.launch { sendLoginPhoneCode(isSendingCodeState, errorMessageState, apiClient, phoneState, debugCodeState, codeCountdownState) }
                                    }
                                }
                                .padding(start = 4.dp, end = 4.dp, top = 16.dp),
                            color = if (canSend) PkTheme.primaryGreen else PkTheme.hintText,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    }
                    val debugCode by debugCodeState
                    // The line appears only while the holder is non-null.
                    debugCode?.let {
                        Text("开发验证码：$it", color = PkTheme.secondaryText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                } else {
                    val username by usernameState
                    LoginInput(LoginAuthIconKind.Person, "请输入用户名 / 手机号", username, onValueChange = { usernameState.value = it })
                    val password by passwordState
                    LoginInput(LoginAuthIconKind.Lock, "请输入密码", password, KeyboardType.Password, true, { passwordState.value = it })
                }
                }
                val accepted by acceptedState
                // The toggle flips the value read during this composition, and choosing a document
                // only stores it in the holder.
                AgreementRow(accepted, { acceptedState.value = !accepted }, { activeAgreementDocumentState.value = it })
                val errorMessage by errorMessageState
                // Nothing is drawn when the message is null.
                errorMessage?.let {
                    Text(it, color = PkTheme.sick, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                // The delegates are read again here because those in the first block are scoped to
                // it.
                if (showOtherLoginMethods) {
                val method by methodState
                val phone by phoneState
                val code by codeState
                val username by usernameState
                val password by passwordState
                // Enabling requires accepted terms, no sign-in in flight, and both fields of the
                // current method to be non-blank; for instance, a filled phone with an empty code
                // leaves it disabled.
                PrimaryButton(
                    text = if (method == AuthMethod.PhoneCode) "登录 / 注册" else "登录",
                    caption = if (method == AuthMethod.PhoneCode) "未注册手机号验证后将自动创建账号" else null,
                    enabled = !isSubmitting && !isWeChatSubmitting && accepted && if (method == AuthMethod.PhoneCode) phone.isNotBlank() && code.isNotBlank() else username.isNotBlank() && password.isNotBlank(),
                    isLoading = isSubmitting,
                    onClick = {
                        scope.launch {
                            // submitLogin is passed the state holders themselves rather than the
                            // values read above, together with onSignedIn.
                            submitLogin(isSubmittingState, errorMessageState, apiClient, methodState, phoneState, codeState, usernameState, passwordState, onSignedIn)
                        }
                    },
                )
                }
            }
    }

}

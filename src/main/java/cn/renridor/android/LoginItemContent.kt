/*
 * Shows the login form as one lazy-list item inside a glass card with 18 dp padding. The caller
 * owns every piece of form state as a MutableState holder and passes it through unchanged, so
 * whatever LoginFormContent reads or writes is the caller's state.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.LoginItemContent(context: Context, scope: CoroutineScope, apiClient: RenriDorApiClient, onSignedIn: (AppUser) -> Unit, isSubmitting: MutableState<Boolean>, isWeChatSubmitting: MutableState<Boolean>, accepted: MutableState<Boolean>, errorMessage: MutableState<String?>, showOtherLoginMethods: MutableState<Boolean>, method: MutableState<AuthMethod>, phone: MutableState<String>, code: MutableState<String>, isSendingCode: MutableState<Boolean>, codeCountdown: MutableState<Int>, debugCode: MutableState<String?>, username: MutableState<String>, password: MutableState<String>, activeAgreementDocument: MutableState<AgreementDocument?>) {
    GlassCard(contentPadding = 18.dp) {
        // LoginFormContent returns a value that the trailing () calls at once. Without that call,
        // the returned value would never run inside the card.
        LoginFormContent(context, scope, apiClient, onSignedIn, isSubmitting, isWeChatSubmitting, accepted, errorMessage, showOtherLoginMethods, method, phone, code, isSendingCode, codeCountdown, debugCode, username, password, activeAgreementDocument)()
    }
}

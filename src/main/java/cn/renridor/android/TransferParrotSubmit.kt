/*
 * Submits a parrot transfer either straight to targetAccount or by requesting a transfer code into
 * generatedCode, holding isSubmitting true throughout and putting any failure's message, or a
 * fallback text, into errorMessage.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

	internal suspend fun transferParrotSubmit(isSubmitting: MutableState<Boolean>, errorMessage: MutableState<String?>, currentUser: AppUser, apiClient: RenriDorApiClient, detail: ParrotDetail, mode: MutableState<ParrotTransferMode>, targetAccount: MutableState<String>, generatedCode: MutableState<String?>, onTransferred: () -> Unit) {
	isSubmitting.value = true; errorMessage.value = null; runCatching {
		val compat = CompatibilityHeaders.from(currentUser)
		if (mode.value == ParrotTransferMode.Account) {
			apiClient.transferParrotToAccount(detail.id, targetAccount.value, compat)
		} else {
			generatedCode.value = apiClient.generateParrotTransferCode(detail.id, compat)
		}
		}.onSuccess { if (mode.value == ParrotTransferMode.Account) onTransferred() }
	.onFailure { errorMessage.value = it.message ?: "过户失败" }; isSubmitting.value = false
}

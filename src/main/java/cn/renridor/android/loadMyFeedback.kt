package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Reloads the user's feedback list; a failed load keeps the list shown. */
internal suspend fun loadMyFeedback(
    client: RenriDorApiClient,
    user: AppUser,
    isLoading: MutableState<Boolean>,
    feedbacks: MutableState<List<FeedbackMineItem>>,
) {
    isLoading.value = true
    loadResult { client.fetchMyFeedback(CompatibilityHeaders.from(user)) }.onSuccess { feedbacks.value = it }
    isLoading.value = false
}

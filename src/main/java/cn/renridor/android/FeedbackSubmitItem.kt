/*
 * Shows the submit button for the feedback form. Its label and enabled state are worked out from
 * the shared submitting and content states. A click passes all of the caller-owned states, the
 * user, the context and the client to submitFeedback. This class does no network work or state
 * changes itself.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor value is passed straight into submitFeedback, so each state must be the same
 * instance the other sections read and write.
 */
internal class FeedbackSubmitItem(
    private val scope: CoroutineScope,
    private val user: AppUser,
    private val context: Context,
    private val client: RenriDorApiClient,
    private val isSubmitting: MutableState<Boolean>,
    private val content: MutableState<String>,
    private val message: MutableState<String?>,
    private val photos: MutableState<List<FeedbackPhotoDraft>>,
    private val isLoading: MutableState<Boolean>,
    private val feedbacks: MutableState<List<FeedbackMineItem>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The two padding calls add up to 10dp on each side, 4dp on top and nothing at the bottom.
        Box(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 0.dp)
                .padding(top = 4.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Content of "   " trims to empty, so the button stays disabled. While isSubmitting is
            // true it is also disabled, so a second tap cannot start another submission.
            PrimaryButton(
                text = if (isSubmitting.value) "提交中..." else "提交反馈",
                enabled = content.value.trim().isNotEmpty() && !isSubmitting.value,
                onClick = {
                    submitFeedback(
                        scope = scope,
                        content = content,
                        isSubmitting = isSubmitting,
                        message = message,
                        user = user,
                        client = client,
                        photos = photos,
                        context = context,
                        isLoading = isLoading,
                        feedbacks = feedbacks,
                    )
                },
            )
        }
    }
}

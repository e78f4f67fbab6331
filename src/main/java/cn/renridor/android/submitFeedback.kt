/*
 * Sends feedback in two stages inside one runCatching: each photo is read from its content URI on
 * the IO dispatcher and uploaded in turn, then the collected URLs go with the trimmed text to
 * createFeedback. Any failure ends in one error message and leaves the form as it was.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Uploads the picked photos, sends the feedback with their links, then clears the form and reloads
 * the user's feedback. Nothing is sent when a photo can't be read or uploaded.
 */
internal fun submitFeedback(
    scope: CoroutineScope,
    content: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    message: MutableState<String?>,
    user: AppUser,
    client: RenriDorApiClient,
    photos: MutableState<List<FeedbackPhotoDraft>>,
    context: Context,
    isLoading: MutableState<Boolean>,
    feedbacks: MutableState<List<FeedbackMineItem>>,
) {
    val text = content.value.trim()
    // Blank text, e.g. "   ", or a submission already running returns before any state changes.
    if (text.isEmpty() || isSubmitting.value) return
    isSubmitting.value = true
    message.value = null
    scope.launch {
        val headers = CompatibilityHeaders.from(user)
        runCatching {
            val imageUrls = photos.value.map { photo ->
                val bytes = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(photo.uri)?.use { it.readBytes() } }
                    ?: throw IOException("无法读取图片")
                client.uploadImage(bytes, photo.fileName, photo.mimeType, "feedback", headers).url
            }
            client.createFeedback(text, imageUrls, headers)
        }.onSuccess {
            content.value = ""
            photos.value = emptyList()
            message.value = "反馈已提交，感谢您的建议"
            // The list is reloaded only after a successful send, sharing the screen's loading
            // flag.
            loadMyFeedback(client, user, isLoading, feedbacks)
        }.onFailure { message.value = "提交失败：${it.message ?: "请稍后重试"}" }
        isSubmitting.value = false
    }
}

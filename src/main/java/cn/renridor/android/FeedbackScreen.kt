/*
 * Builds the help and feedback page as one lazy list: header, FAQ section, text input, photo grid,
 * submit button, an optional message, then the user's past feedback. All state lives in remembered
 * holders here and is passed by reference to the item builders. The submit item gets the same
 * loading and list holders used by the initial load. Picked photos are deduplicated by URI and
 * capped at three before they reach the grid.
 */
package cn.renridor.android

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Help and feedback: the common questions, the feedback form with up to three photos, and the
 * user's own feedback with its replies. The questions' actions open pages of other parts.
 */
@Composable
internal fun FeedbackScreen(
    apiClient: RenriDorApiClient,
    user: AppUser,
    onBack: () -> Unit,
    onOpenHealthRecord: () -> Unit,
    onOpenAddParrot: () -> Unit,
    onOpenCareGuide: () -> Unit,
    onOpenTeamCollaboration: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val content = remember { mutableStateOf("") }
    val photos = remember { mutableStateOf<List<FeedbackPhotoDraft>>(emptyList()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Starts as true because the load below begins on first composition, so the past feedback
    // section can show it as loading from the start.
    val isLoading = remember { mutableStateOf(true) }
    val feedbacks = remember { mutableStateOf<List<FeedbackMineItem>>(emptyList()) }
    val activeFaqId = remember { mutableStateOf<String?>(null) }
    // Lets the user pick several items at once. Each returned URI is turned into a draft through
    // photoDraftFromUri.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val picked = uris.map { photoDraftFromUri(context, it) }
        // New picks are appended, duplicates by URI are dropped with the earlier entry kept, and
        // the result is cut to three. For example, two existing photos plus three picks, one of
        // them a repeat, give four distinct photos, and only the first three are kept.
        photos.value = (photos.value + picked).distinctBy { it.uri }.take(3)
    }
    // Each entry holds an id, a question, an answer and an action label. The FAQ section item
    // receives the four open callbacks alongside them.
    val faqs = remember {
        listOf(
            FeedbackFaqItem("weight-record", "如何记录鹦鹉体重？", "在健康记录中填写体重，首页和统计会显示体重变化趋势。", "去记录体重"),
            FeedbackFaqItem("add-parrot", "如何添加新的鹦鹉？", "在鹦鹉页点击添加，填写名称、品种和出生日期即可。", "去添加鹦鹉"),
            FeedbackFaqItem("care-guide", "在哪里查看养护知识？", "养护指南按品种整理了饮食、环境和健康要点。", "查看养护指南"),
            FeedbackFaqItem("team-permission", "团队成员能看到哪些数据？", "团队模式下，成员按角色查看和管理团队中的鹦鹉与记录。", "查看团队协作"),
        )
    }
    // Keyed on the user id, so the past feedback reloads when the user changes.
    LaunchedEffect(user.id) { loadMyFeedback(apiClient, user, isLoading, feedbacks) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { FeedbackHeaderItem(onBack).invoke(this) }
        item { FeedbackFaqSectionItem(faqs, onOpenHealthRecord, onOpenAddParrot, onOpenCareGuide, onOpenTeamCollaboration, activeFaqId).invoke(this) }
        item { FeedbackContentItem(content)(this) }
        item { FeedbackPhotoItem(photoPicker, photos, isSubmitting)(this) }
        item { FeedbackSubmitItem(scope, user, context, apiClient, isSubmitting, content, message, photos, isLoading, feedbacks)(this) }
        // The message row exists only while a message is set, so no empty space is kept for it.
        if (message.value != null) item { FeedbackMessageContent(message)(this) }
        item { FeedbackSectionContent(isLoading, feedbacks)(this) }
    }
}

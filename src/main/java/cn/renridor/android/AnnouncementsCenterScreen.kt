/*
 * Shows either the announcement list or one opened announcement in a single LazyColumn, switched
 * by selectedAnnouncement. The list is fetched once per user id. Choosing an item sets
 * selectedAnnouncement, which starts a fetch by id whose result fills announcement for the detail
 * rows. A preview URL written through previewImageUrl adds a black full-size image layer, and
 * tapping that layer clears it.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The announcements: the published list, newest first, and one announcement opened from it, read
 * again from the server with its images; a tapped image is shown alone until tapped again.
 */
@Composable
internal fun AnnouncementsCenterScreen(apiClient: RenriDorApiClient, user: AppUser, onBack: () -> Unit) {
    // null means the list has not arrived yet, either still loading or failed. It is kept apart
    // from an empty list so the empty hint appears only after a successful load.
    val items = remember { mutableStateOf<List<AnnouncementItem>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val selectedAnnouncement = remember { mutableStateOf<AnnouncementItem?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val announcement = remember { mutableStateOf<AnnouncementItem?>(null) }
    val previewImageUrl = remember { mutableStateOf<String?>(null) }
    // Keyed on user.id, so the list is fetched again when the user changes. A failure leaves items
    // null and stores a message, with a retry hint when the exception has no message.
    LaunchedEffect(user.id) {
        loadResult { apiClient.fetchAnnouncements(CompatibilityHeaders.from(user)) }
            .onSuccess { items.value = it.announcements }
            .onFailure { error.value = "公告加载失败：${it.message ?: "请稍后重试"}" }
    }
    val selected = selectedAnnouncement.value
    LaunchedEffect(selected?.id) {
        if (selected == null) return@LaunchedEffect
        isLoading.value = true
        // A failed detail fetch leaves announcement null instead of setting error, and isLoading
        // brackets the request either way.
        announcement.value = loadResult { apiClient.fetchAnnouncement(selected.id, CompatibilityHeaders.from(user)) }.getOrNull()
        isLoading.value = false
    }
    // Back is taken here only while an announcement is open, and it returns to the list. On the
    // list, back passes to outer handlers.
    BackHandler(enabled = selected != null) { selectedAnnouncement.value = null }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (selected != null) {
            item { with(AnnouncementDetailItemContent { selectedAnnouncement.value = null }) { invoke() } }
            item {
                val loaded = announcement.value
                // Images come from imageUrls, or from imageUrl alone when imageUrls is empty. For
                // example, imageUrls [] with imageUrl "a" gives ["a"], and no loaded item gives an
                // empty list.
                AnnouncementDetailContent(isLoading, announcement, loaded?.imageUrls?.ifEmpty { listOfNotNull(loaded.imageUrl) }.orEmpty(), previewImageUrl)()
            }
        } else {
            item { AnnouncementsHeaderItem(onBack)() }
            error.value?.let { item { AnnouncementTextItem(it).invoke(this) } }
            val list = items.value.orEmpty()
            if (items.value?.isEmpty() == true) item { Text("暂无公告", Modifier.fillMaxWidth().padding(20.dp), color = PkTheme.hintText, textAlign = TextAlign.Center) }
            val renderer = AnnouncementItemRenderer(list, selectedAnnouncement)
            // Rows are keyed by announcement id and share one content type, so the lazy list can
            // keep and reuse rows across reloads.
            items(list.size, key = AnnouncementItemKey({ it.id }, list), contentType = AnnouncementItemContentType({ "announcement" }, list)) { index ->
                renderer(this, index)
            }
        }
    }
    previewImageUrl.value?.let { url ->
        Box(Modifier.fillMaxSize().background(Color.Black).appClickable { previewImageUrl.value = null }) {
            RemoteUrlImage(url, Modifier.fillMaxSize())
        }
    }
}

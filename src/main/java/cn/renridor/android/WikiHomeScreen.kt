/*
 * Shows a daily recommended article above a paged list of articles, and opens any of them in an
 * external app. An effect keyed on the user id loads the recommendation and then page 1. Later
 * pages come from the load-more row, each through loadPage, which merges results and tracks the
 * last page loaded. Opening an article starts the read-count request in the background and fires
 * the view intent straight away. A counted read bumps the shown count in both the list and the
 * recommendation.
 */
package cn.renridor.android

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * 鹦鹉百科：今日推荐和文章列表，每页 10 篇，“加载更多”取下一页。打开文章时先记一次阅读（成功后阅读数加一），
 * 再用浏览器打开文章链接。
 */
@Composable
internal fun WikiHomeScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The headers are rebuilt only when currentUser changes, and every request here reuses them.
    val headers = remember(currentUser) { CompatibilityHeaders.from(currentUser) }
    val recommendation = remember { mutableStateOf<WikiArticleSummary?>(null) }
    val articles = remember { mutableStateOf(emptyList<WikiArticleSummary>()) }
    val loadedPage = remember { mutableIntStateOf(0) }
    val hasMore = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    BackHandler(onBack = onBack)
    val loadPage: suspend (Int) -> Unit = { page ->
        isLoading.value = true
        loadResult { apiClient.fetchWikiArticles(page, 10, headers) }
            .onSuccess {
                // Page 1 replaces the list and later pages append to it. distinctBy keeps the
                // first copy of each URL, so an article repeated on page 2 stays at its page 1
                // position. This also keeps the LazyColumn keys unique, since it rejects duplicate
                // keys.
                articles.value = ((if (page == 1) emptyList() else articles.value) + it.items).distinctBy { article -> article.articleUrl }
                hasMore.value = it.hasMore
                // loadedPage is set only on success, so after a failed page 3 the next tap asks
                // for page 3 again. The articles already loaded stay beside the error.
                loadedPage.intValue = page
                errorMessage.value = null
            }
            .onFailure { errorMessage.value = it.message ?: "文章加载失败" }
        isLoading.value = false
    }
    LaunchedEffect(currentUser.id) {
        // A failed recommendation is ignored, and page 1 still loads afterwards.
        loadResult { apiClient.fetchWikiDailyRecommendation(headers) }.onSuccess { recommendation.value = it.recommendation }
        loadPage(1)
    }
    val open: (WikiArticleSummary) -> Unit = { article ->
        scope.launch {
            // The external app opens without waiting for this request. Only a successful record
            // bumps the counts.
            loadResult { apiClient.recordWikiArticleRead(article, headers) }.onSuccess {
                // Articles are matched by URL, so every shown copy of the article gets readCount +
                // 1; for example, 41 becomes 42.
                val counted = { shown: WikiArticleSummary ->
                    if (shown.articleUrl == article.articleUrl) shown.copy(readCount = shown.readCount + 1) else shown
                }
                articles.value = articles.value.map(counted)
                recommendation.value = recommendation.value?.let(counted)
            }
        }
        runCatching {
            // runCatching swallows a failed start, such as no app handling the link.
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(article.articleUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    // The empty tap detector consumes taps that no item handles, so they go no further.
    Box(Modifier.fillMaxSize().background(PkTheme.pageTop).statusBarsPadding().pointerInput(Unit) { detectTapGestures { } }) {
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { SubpageHeader("鹦鹉百科", "品种知识、科学饲养与最新文章", onBack) }
            recommendation.value?.let { article ->
                item {
                    GlassCard(Modifier.padding(horizontal = 16.dp).appClickable { open(article) }) {
                        Text("今日推荐", color = PkTheme.primaryGreen, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text(article.title, color = PkTheme.primaryText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Text(article.getDisplaySummary(), color = PkTheme.secondaryText, fontSize = 14.sp)
                        Text("${article.getDisplayDate()} · ${article.getDisplayReadCount()}", color = PkTheme.hintText, fontSize = 12.sp)
                    }
                }
            }
            errorMessage.value?.let { message ->
                item { CareGuideStatusText(message, PkTheme.sick) }
            }
            // The status line shows only when there are no articles and no error. It reads as
            // loading during a load and as no articles otherwise.
            if (articles.value.isEmpty() && errorMessage.value == null) {
                item { CareGuideStatusText(if (isLoading.value) "正在加载..." else "暂无百科文章", PkTheme.secondaryText) }
            }
            items(articles.value, key = { it.articleUrl }) { article ->
                GlassCard(Modifier.padding(horizontal = 16.dp).appClickable { open(article) }) {
                    Text(article.title, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(article.getDisplaySummary(), color = PkTheme.secondaryText, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // listOfNotNull drops any null part, such as a missing topic, before joining.
                    Text(
                        listOfNotNull(article.topic, article.getDisplayDate(), article.getDisplayReadCount()).joinToString(" · "),
                        color = PkTheme.hintText,
                        fontSize = 12.sp,
                    )
                }
            }
            if (hasMore.value) {
                item {
                    // While a load runs, the row shows progress and ignores taps. Otherwise a tap
                    // loads loadedPage + 1, for example page 3 after page 2.
                    Text(
                        if (isLoading.value) "正在加载..." else "加载更多",
                        color = PkTheme.primaryGreen,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                            .appClickable(!isLoading.value) { scope.launch { loadPage(loadedPage.intValue + 1) } }
                            .padding(vertical = 8.dp),
                    )
                }
            }
        }
    }
}

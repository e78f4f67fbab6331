/*
 * Loads the personalized care guide once per user and shows its sections under a header, filtered
 * by the active tab. The tabs, the filtered sections and all state cells go to
 * CareGuideScreenItem, which renders them and can change them. The smart-advice cells live here so
 * the bottom sheet, shown while showSmartAdvice is true, reads the same values. The sheet shows
 * exactly one of loading text, an error, an empty hint or the advice cards.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 养护指南：按账号鹦鹉的品种整理的护理指南，标签“全部”和每一节各一个；“智能建议”在底部面板里列出
 * 根据近期体重、喂食和健康记录给出的建议。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CareGuideScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onBack: () -> Unit) {
    // This scope is passed down so that clicks can launch the advice load.
    val scope = rememberCoroutineScope()
    val sections = remember { mutableStateOf(emptyList<CareGuideSection>()) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // "all" is the reserved tab key; every other key is a section title.
    val activeTab = remember { mutableStateOf("all") }
    val showSmartAdvice = remember { mutableStateOf(false) }
    val isLoadingAdvice = remember { mutableStateOf(false) }
    // An empty string, not null, means there is no advice error.
    val smartAdviceError = remember { mutableStateOf("") }
    val smartAdviceItems = remember { mutableStateOf(emptyList<SmartCareAdviceItem>()) }
    BackHandler(onBack = onBack)
    // Runs again when the user id changes. Success replaces the sections (none when general is
    // missing) and clears the error. Failure keeps the previous sections and sets a message.
    LaunchedEffect(currentUser.id) {
        isLoading.value = true
        loadResult { apiClient.fetchPersonalizedCareGuide(CompatibilityHeaders.from(currentUser)) }
            .onSuccess {
                sections.value = it.general?.sections.orEmpty()
                errorMessage.value = null
            }
            .onFailure { errorMessage.value = it.message ?: "护理指南加载失败" }
        isLoading.value = false
    }
    val tabs = listOf(CareGuideTabChoice("all", "全部")) + sections.value.map { CareGuideTabChoice(it.title, it.title) }
    // For example, with sections titled A and B, tab "all" shows both and tab B shows only B. If a
    // reload drops the active title, nothing is shown until another tab is picked.
    val displayedSections = sections.value.filter { activeTab.value == "all" || it.title == activeTab.value }
    // The empty tap detector takes taps on the full-screen Box, so they are not passed to content
    // below this screen.
    Box(Modifier.fillMaxSize().background(PkTheme.pageTop).statusBarsPadding().pointerInput(Unit) { detectTapGestures { } }) {
        LazyColumn {
            item { SubpageHeader("养护指南", "按你的鹦鹉品种整理的养护要点", onBack) }
            item {
                with(
                    CareGuideScreenItem(
                        tabs, scope, apiClient, currentUser, displayedSections, isLoading, errorMessage, activeTab,
                        showSmartAdvice, isLoadingAdvice, smartAdviceError, smartAdviceItems,
                    ),
                ) { Content() }
            }
        }
    }
    if (showSmartAdvice.value) {
        ModalBottomSheet(
            onDismissRequest = { showSmartAdvice.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = PkTheme.pageTop,
        ) {
            LazyColumn(contentPadding = PaddingValues(bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item {
                    Text(
                        "✨ 智能建议",
                        Modifier.padding(horizontal = 16.dp),
                        color = PkTheme.primaryText,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                when {
                    // The first matching case wins. Loading hides any stale error or items, an
                    // error hides the items, and an empty list with no error shows the
                    // add-a-parrot hint.
                    isLoadingAdvice.value -> item { CareGuideStatusText("正在生成智能建议...", PkTheme.secondaryText) }
                    smartAdviceError.value.isNotEmpty() -> item { SmartCareErrorItem(smartAdviceError.value) }
                    smartAdviceItems.value.isEmpty() -> item { CareGuideStatusText("添加鹦鹉后即可获得智能建议", PkTheme.secondaryText) }
                    else -> smartCareAdviceCards(smartAdviceItems.value)
                }
            }
        }
    }
}

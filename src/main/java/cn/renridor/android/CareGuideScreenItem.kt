/*
 * Renders one lazy-list item of the care guide screen from state that its caller owns. It reads
 * the loading, error, active-tab and section values, and it writes only activeTab. The
 * smart-advice state is handed on to CareGuideAdvice. From top to bottom it shows a status line, a
 * scrolling row of tab chips ending with the advice control, an empty-state line, the section
 * cards and a footer notice.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Every value comes in through the constructor, so the screen that builds this item keeps and
 * persists all of the state.
 */
internal class CareGuideScreenItem(
    private val tabs: List<CareGuideTabChoice>,
    private val scope: CoroutineScope,
    private val client: RenriDorApiClient,
    private val user: AppUser?,
    private val displayedSections: List<CareGuideSection>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val activeTab: MutableState<String>,
    private val showSmartAdvice: MutableState<Boolean>,
    private val isLoadingAdvice: MutableState<Boolean>,
    private val smartAdviceError: MutableState<String>,
    private val smartAdviceItems: MutableState<List<SmartCareAdviceItem>>,
) {
    @Composable
    fun LazyItemScope.Content() {
                        Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp)
                                    .padding(top = 20.dp),
                                verticalArrangement = Arrangement.spacedBy(0.dp),
                            ) {
                                // Loading takes priority, so no error is shown while isLoading is
                                // true. The error line appears only after loading ends, and only
                                // if the message is not blank.
                                if (isLoading.value) {
                                    CareGuideStatusText("正在加载护理指南...", PkTheme.secondaryText)
                                } else if (!errorMessage.value.isNullOrBlank()) {
                                    CareGuideStatusText(errorMessage.value ?: "", PkTheme.sick)
                                }
                                LazyRow(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                ) {
                                    // Each tab gets one chip, and a chip is selected when its key
                                    // equals activeTab. Tapping the chip that is already active
                                    // skips the state write.
                                    items(tabs) { choice ->
                                        CareGuideFilterChip(
                                            label = choice.title,
                                            selected = activeTab.value == choice.key,
                                            colors = null,
                                            leadingContent = null,
                                            onClick = {
                                                if (choice.key != activeTab.value) {
                                                    activeTab.value = choice.key
                                                }
                                            },
                                        )
                                    }
                                    // The advice control is the last item in the row, after all
                                    // the tabs. It receives the same state objects the caller
                                    // holds.
                                    item {
                                        CareGuideAdvice(scope, client, user, showSmartAdvice, isLoadingAdvice, smartAdviceError, smartAdviceItems)
                                    }
                                }
                                // The empty state shows only when neither status line above is
                                // showing. For example, with loading false, no error and zero
                                // sections, it appears. With an error and zero sections, only the
                                // error shows.
                                if (!isLoading.value && errorMessage.value.isNullOrBlank() && displayedSections.isEmpty()) {
                                    CareGuideStatusText("暂无护理指南", PkTheme.secondaryText)
                                }
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    // Sections are laid out in a plain Column, so all of them are
                                    // composed together inside this single list item.
                                    displayedSections.forEach { section ->
                                        CareGuideSectionCard(section = section)
                                    }
                                }
                                // The footer notice is always shown, whatever the loading or error
                                // state.
                                Text(
                                    text = "内容为通用建议，具体健康问题请咨询专业兽医。",
                                    color = PkTheme.hintText,
                                    fontSize = 12.sp,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 16.dp, bottom = 40.dp),
                                )
                            }
    }
}

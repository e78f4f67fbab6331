/*
 * Renders a titled card of FAQ rows inside a lazy list item. At most one row is expanded at a
 * time, tracked by a shared id, and each row's action goes to one of four navigation callbacks
 * chosen by that row's id.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/**
 * activeFaqId is supplied by the caller, so the caller's state decides how long the open row stays
 * open.
 */
internal class FeedbackFaqSectionItem(
    private val faqs: List<FeedbackFaqItem>,
    private val onOpenHealthRecord: () -> Unit,
    private val onOpenAddParrot: () -> Unit,
    private val onOpenCareGuide: () -> Unit,
    private val onOpenTeamCollaboration: () -> Unit,
    private val activeFaqId: MutableState<String?>,
) {
    @Composable
    fun invoke(p1: LazyItemScope) {
        FeedbackSectionCard("常见问题") {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tapping the open row resets the id to null, which collapses it. Tapping another
                // row replaces the id, so opening add-parrot while weight-record is open collapses
                // weight-record. Any id outside the four matched ones makes the action do nothing.
                faqs.forEach { faq ->
                    FeedbackFaqRow(
                        faq = faq,
                        expanded = activeFaqId.value == faq.id,
                        onClick = { activeFaqId.value = if (activeFaqId.value == faq.id) null else faq.id },
                        onOpenAction = {
                            when (faq.id) {
                                "weight-record" -> onOpenHealthRecord()
                                "add-parrot" -> onOpenAddParrot()
                                "care-guide" -> onOpenCareGuide()
                                "team-permission" -> onOpenTeamCollaboration()
                            }
                        },
                    )
                }
            }
        }
    }
}

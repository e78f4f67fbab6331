/*
 * Builds a quick-actions card from a fixed list of twelve specs and lays them out four to a row.
 * Each spec pairs a title, an icon kind, a tile colour and a click handler. The four record tiles
 * pass their RecordDraftType to onOpenRecords, and the others call their handler directly. The
 * icon kind becomes a drawable only when the tile is drawn, through a when expression that covers
 * every kind.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页快捷操作：四种记录、添加鹦鹉、收支、配对、设备、养护、百科、孵化，每行四个。 */
@Composable
internal fun HomeQuickActionsCard(
    onOpenRecords: (RecordDraftType) -> Unit,
    onAddParrot: () -> Unit,
    onOpenExpenses: () -> Unit,
    onPairingCalculator: () -> Unit,
    onOpenDevices: () -> Unit,
    onOpenCareGuide: () -> Unit,
    onOpenWikiHome: () -> Unit,
    onOpenIncubation: () -> Unit,
) {
    // The list's order is the on-screen order, left to right and then top to bottom. It is not
    // remembered, so it is rebuilt on each recomposition.
    val actions = listOf(
        HomeQuickActionSpec("喂食", HomeQuickActionIconKind.Feeding, Color(0xFFFFF3E0)) { onOpenRecords(RecordDraftType.Feeding) },
        HomeQuickActionSpec("清洁", HomeQuickActionIconKind.Cleaning, Color(0xFFE3F2FD)) { onOpenRecords(RecordDraftType.Cleaning) },
        HomeQuickActionSpec("健康", HomeQuickActionIconKind.Health, Color(0xFFE8F5E9)) { onOpenRecords(RecordDraftType.Health) },
        HomeQuickActionSpec("繁殖", HomeQuickActionIconKind.Breeding, Color(0xFFFCE4EC)) { onOpenRecords(RecordDraftType.Breeding) },
        HomeQuickActionSpec("添加鹦鹉", HomeQuickActionIconKind.AddParrot, Color(0xFFE0F2F1), onAddParrot),
        HomeQuickActionSpec("记一笔", HomeQuickActionIconKind.Expense, Color(0xFFF3E5F5), onOpenExpenses),
        HomeQuickActionSpec("收支管理", HomeQuickActionIconKind.ExpenseMgmt, Color(0xFFEDE7F6), onOpenExpenses),
        HomeQuickActionSpec("配对计算", HomeQuickActionIconKind.Pairing, Color(0xFFFFF8E1), onPairingCalculator),
        HomeQuickActionSpec("智能设备", HomeQuickActionIconKind.Devices, Color(0xFFE1F5FE), onOpenDevices),
        HomeQuickActionSpec("养护指南", HomeQuickActionIconKind.Care, Color(0xFFF1F8E9), onOpenCareGuide),
        HomeQuickActionSpec("鹦鹉百科", HomeQuickActionIconKind.Wiki, Color(0xFFE8F5E9), onOpenWikiHome),
        HomeQuickActionSpec("孵化管理", HomeQuickActionIconKind.Incubation, Color(0xFFFFFDE7), onOpenIncubation),
    )
    // This padding sits outside the card, because GlassCard chains fillMaxWidth after the caller's
    // modifier, so the card is inset 16 dp on each side.
    GlassCard(Modifier.padding(horizontal = 16.dp)) {
        Text("快捷操作", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // chunked(4) splits the twelve specs into three full rows. If the count were not a
        // multiple of four, the last row would be shorter and its tiles wider, since each tile
        // takes an equal share of its row.
        actions.chunked(4).forEach { row ->
            Row(Modifier.padding(top = 12.dp)) {
                row.forEach { spec ->
                    Column(
                        Modifier.weight(1f).appClickable(onClick = spec.onClick),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Box(Modifier.size(44.dp).background(spec.backgroundColor, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                            Image(
                                painterResource(
                                    when (spec.iconKind) {
                                        HomeQuickActionIconKind.Feeding -> R.drawable.quick_action_feeding
                                        HomeQuickActionIconKind.Cleaning -> R.drawable.quick_action_cleaning
                                        HomeQuickActionIconKind.Health -> R.drawable.quick_action_health
                                        HomeQuickActionIconKind.Breeding -> R.drawable.quick_action_breeding
                                        HomeQuickActionIconKind.AddParrot -> R.drawable.quick_action_add_parrot
                                        HomeQuickActionIconKind.Expense -> R.drawable.quick_action_expense
                                        HomeQuickActionIconKind.ExpenseMgmt -> R.drawable.quick_action_expense_mgmt
                                        HomeQuickActionIconKind.Pairing -> R.drawable.quick_action_pairing
                                        // Devices, Care, Wiki and Incubation use drawables outside
                                        // the quick_action_ set.
                                        HomeQuickActionIconKind.Devices -> R.drawable.tab_devices
                                        HomeQuickActionIconKind.Care -> R.drawable.ri_nurse_line_purple
                                        HomeQuickActionIconKind.Wiki -> R.drawable.ri_book_fill_green
                                        HomeQuickActionIconKind.Incubation -> R.drawable.incubation_egg
                                    },
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(26.dp),
                            )
                        }
                        // The title is the only text on a tile and is drawn under the 44 dp icon
                        // box.
                        Text(spec.title, color = PkTheme.primaryText, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

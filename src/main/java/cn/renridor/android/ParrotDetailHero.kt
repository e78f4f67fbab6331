/*
 * Builds the top card of a parrot's detail page from a ParrotDetail and the feeding record state.
 * It shows the avatar and basic facts, derives the health pill colour and a latest-feeding line,
 * and lays out edit, transfer and delete buttons. Those buttons stay disabled until the full
 * detail is present and while a delete runs. A last row makes one quick action per
 * DetailQuickActionIconKind entry, mapped to a RecordDraftType by name.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 鹦鹉详情顶部：头像、名字、品种、性别、体重和健康状态，最近一次喂食；编辑、过户、删除在详情加载后才可用，
 * 下方四个快捷入口各添加一类记录。
 */
@Composable
internal fun ParrotDetailHero(
    loaded: ParrotDetail,
    feeding: ParrotDetailRecordState,
    isDeleting: Boolean,
    hasDetail: Boolean,
    onEdit: () -> Unit,
    onTransfer: () -> Unit,
    onDelete: () -> Unit,
    onAddRecord: (RecordDraftType) -> Unit,
    modifier: Modifier,
) {
    GlassCard(modifier, cornerRadius = 20.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The tinted circle is drawn even without an avatar URL, so the layout keeps its 72 dp
            // slot.
            Box(Modifier.size(72.dp).clip(CircleShape).background(PkTheme.primaryGreen.copy(alpha = 0.15f))) {
                loaded.displayAvatarUrl?.let { RemoteUrlImage(it, Modifier.size(72.dp), ContentScale.Crop) }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(loaded.name, color = PkTheme.primaryText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("${loaded.displaySpecies} · ${loaded.displayGender} · ${loaded.displayWeight}", color = PkTheme.secondaryText, fontSize = 13.sp)
                // Only the exact text 健康 counts as healthy; every other health text gets the sick
                // colour for both the fill and the label.
                StatusPill(
                    loaded.displayHealth,
                    (if (loaded.displayHealth == "健康") PkTheme.primaryGreen else PkTheme.sick).copy(alpha = 0.12f),
                    if (loaded.displayHealth == "健康") PkTheme.primaryGreen else PkTheme.sick,
                )
            }
        }
        // The loading text appears only while no items exist; during a refresh that already has
        // items, the first item is shown. This line takes the first item as the latest feeding, so
        // it depends on the order of the list.
        val lastFeeding = when {
            feeding.isLoading && feeding.items.isEmpty() -> "正在加载喂食记录..."
            feeding.items.isEmpty() -> "暂无喂食记录"
            else -> feeding.items.first().let { "最近喂食：${it.time.orEmpty()} ${it.title}" }
        }
        Text(lastFeeding, Modifier.padding(top = 12.dp), color = PkTheme.secondaryText, fontSize = 13.sp)
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // All three buttons share one flag: they are disabled until hasDetail is true and
            // while a delete runs, and are drawn at half opacity when disabled. During a delete
            // the label becomes 删除中..., and startsWith("删除") matches both forms, so the red
            // styling stays.
            listOf("编辑" to onEdit, "过户" to onTransfer, (if (isDeleting) "删除中..." else "删除") to onDelete).forEach { (label, action) ->
                val enabled = hasDetail && !isDeleting
                Text(
                    label,
                    Modifier.weight(1f).alpha(if (enabled) 1f else 0.5f).clip(RoundedCornerShape(12.dp))
                        .background(if (label.startsWith("删除")) PkTheme.sick.copy(alpha = 0.1f) else PkTheme.unknownBackground)
                        .appClickable(enabled, action).padding(vertical = 10.dp),
                    color = if (label.startsWith("删除")) PkTheme.sick else PkTheme.primaryText,
                    fontSize = 14.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
                )
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.SpaceAround) {
            // Each quick action kind needs a RecordDraftType with the same name; valueOf throws
            // IllegalArgumentException for a kind with no match.
            DetailQuickActionIconKind.entries.forEach { kind ->
                val type = RecordDraftType.valueOf(kind.name)
                Column(Modifier.appClickable { onAddRecord(type) }, horizontalAlignment = Alignment.CenterHorizontally) {
                    DetailKindIcon(kind.name, 40.dp)
                    Text("记${type.title}", Modifier.padding(top = 4.dp), color = PkTheme.secondaryText, fontSize = 12.sp)
                }
            }
        }
    }
}

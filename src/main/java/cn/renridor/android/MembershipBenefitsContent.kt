/*
 * Renders the membership plan comparison as a titled column with a header row and one row per
 * benefit, each giving three plan columns. Only the parrot-count row reads the shared limits
 * state. It reads limits.value during composition, so it redraws when the caller changes that
 * state. The other rows are fixed text.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * The limits state is only read here, never written, so whoever creates this class owns and
 * updates it.
 */
internal class MembershipBenefitsContent(private val limits: MutableState<MembershipLimitsPayload>) {
    @Composable
    fun Content() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            SectionTitle("会员权益体系", "对比不同套餐能力")
            BenefitMatrixHeader()
            // A team advanced limit of zero or less is shown as unlimited
            BenefitRow("鹦鹉数量限制", "个人上限${limits.value.freePersonal}只", "${limits.value.proPersonal}只", "基础版${limits.value.teamBasic}只 / 高级版 ${if (limits.value.teamAdvanced > 0) "${limits.value.teamAdvanced}只" else "无限制"}")
            BenefitRow("数据记录", "基础记录（喂食/清洁/健康）", "基础记录 + 高清照片原图存储", "包含所有个人会员功能")
            BenefitRow("统计分析", "基础月报", "高级趋势分析（体重/食量/开销趋势）", "多维度营养与经营报表")
            BenefitRow("数据导出", "不支持", "导出 Excel/PDF 报表", "批量导出与数据备份")
            // These member counts are fixed strings and do not follow the limits state.
            BenefitRow("团队协作", "仅限单人", "单人", "基础版共5人，高级版共20人，含创建者")
        }
    }

}

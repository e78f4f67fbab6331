/*
 * Defines the fixed income categories, each pairing a stored id string with a Chinese display
 * title and a tint colour.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal enum class IncomeCategory(val id: String, val title: String, val tint: Color) {
    BreedingSale("breeding_sale", "繁殖销售", Color(0xFF10B981)),
    BirdSale("bird_sale", "鸟类销售", Color(0xFF059669)),
    Service("service", "服务收入", Color(0xFF2563EB)),
    Competition("competition", "比赛奖金", Color(0xFFF59E0B)),
    Other("other", "其他收入", Color(0xFF8B5CF6));
}

/*
 * Lists expense categories, each with an id string, a Chinese display title and an ARGB tint
 * color.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * The id values are strings kept apart from the constant names, so renaming a constant leaves its
 * id unchanged.
 */
internal enum class ExpenseCategory(val id: String, val title: String, val tint: Color) {
    Food("food", "食物", Color(0xFFF97316)),
    Medical("medical", "医疗", Color(0xFFEF4444)),
    Toys("toys", "玩具", Color(0xFFA855F7)),
    Cage("cage", "笼具", Color(0xFF2563EB)),
    BabyBird("baby_bird", "幼鸟", Color(0xFF10B981)),
    BreedingBird("breeding_bird", "种鸟", Color(0xFF14B8A6)),
    Other("other", "其他", Color(0xFF6B7280)),
}

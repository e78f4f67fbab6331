/*
 * Holds one care record and derives display text from it. Type aliases collapse to four kinds that
 * choose a Chinese title, and the summary falls back through title, notes, health details and
 * feeding parts.
 */
package cn.renridor.android

data class ParrotRecord(
    val id: Int,
    val type: String,
    val time: String,
    val data: ParrotRecordData,
    val notes: String?,
    val weight: Double?,
    val amount: Double?,
    val amountUnit: String?,
    val healthStatus: String?,
    val recordType: String?,
    val summaryTitle: String?,
    val feedTypeName: String?,
    val summaryItems: List<String>
) {
    /**
     * Lowercases and turns spaces into underscores before matching, so "Check Up" becomes check_up
     * and maps to health. An unknown type with a non-null recordType is also health; otherwise the
     * raw type is kept.
     */
    val normalizedType: String
        get() {
            val raw = type.lowercase().replace(" ", "_")
            return when (raw) {
                "health", "check-up", "check_up", "checkup", "health_record", "checkup_record" -> "health"
                "feeding", "feed", "feeding_record" -> "feeding"
                "breeding", "breed", "breeding_record" -> "breeding"
                "cleaning", "clean", "cleaning_record" -> "cleaning"
                else -> if (recordType != null) "health" else type
            }
        }

    val displayTitle: String
        get() = when (normalizedType) {
            "health" -> "健康记录"
            "feeding" -> "喂食记录"
            "breeding" -> "繁殖记录"
            "cleaning" -> "清洁记录"
            else -> "照护记录"
        }

    val displaySummary: String
        get() = when {
            // Order matters: a non-blank summaryTitle or notes wins even for health or feeding
            // records.
            !summaryTitle.isNullOrBlank() -> summaryTitle
            !notes.isNullOrBlank() -> notes
            normalizedType == "health" && !recordType.isNullOrBlank() -> healthRecordTypeText(recordType)
            normalizedType == "health" && weight != null -> "健康记录，体重 ${trimRecordDouble(weight)}g"
            normalizedType == "feeding" -> {
                val parts = mutableListOf<String>()
                if (!feedTypeName.isNullOrBlank()) {
                    parts.add(feedTypeName)
                }
                if (amount != null) {
                    // A null amountUnit defaults to g, and summaryItems follow in their own order.
                    parts.add("${trimRecordDouble(amount)}${amountUnit ?: "g"}")
                }
                parts.addAll(summaryItems)
                if (parts.isNotEmpty()) parts.joinToString(" · ") else "查看该记录详情"
            }
            else -> "查看该记录详情"
        }
}

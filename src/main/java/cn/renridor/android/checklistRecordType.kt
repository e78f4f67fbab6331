package cn.renridor.android

/** The record a checklist item asks for: its action's type, else its own; feeding when neither names one. */
internal fun TodayChecklistItem.checklistRecordType(): RecordDraftType =
    when (action?.type ?: actionType) {
        "health" -> RecordDraftType.Health
        "cleaning" -> RecordDraftType.Cleaning
        "breeding", "breeding_hatch", "breeding_nest_removal" -> RecordDraftType.Breeding
        else -> RecordDraftType.Feeding
    }

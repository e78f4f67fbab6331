package cn.renridor.android

import java.text.Collator
import java.util.Locale

/**
 * The hub's list: parrots of [species] ("全部品种" for any) and [status] ("全部状态" for any), as their
 * displaySpecies and displayHealth read, in the order [sort] names: names by Chinese collation, unknown birth dates
 * and weights last.
 */
internal fun List<ParrotSummary>.filteredForHub(sort: String, species: String, status: String): List<ParrotSummary> {
    val shown = filter { (species == "全部品种" || it.displaySpecies == species) && (status == "全部状态" || it.displayHealth == status) }
    return when (sort) {
        "名称 A-Z" -> shown.sortedWith(compareBy(Collator.getInstance(Locale.CHINESE)) { it.name })
        "名称 Z-A" -> shown.sortedWith(compareByDescending(Collator.getInstance(Locale.CHINESE)) { it.name })
        "年龄从小到大" -> shown.sortedWith(compareBy(nullsLast(reverseOrder())) { it.birthDate })
        "年龄从大到小" -> shown.sortedWith(compareBy(nullsLast(naturalOrder())) { it.birthDate })
        "体重排序" -> shown.sortedWith(compareBy(nullsLast(reverseOrder())) { it.weight })
        else -> shown.sortedWith(compareByDescending<ParrotSummary> { it.createdAt }.thenByDescending { it.id })
    }
}

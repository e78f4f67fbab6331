/*
 * Checks filteredForHub on three parrots, one of them with no species, birth date or weight. The
 * names sort by pinyin (a, bo, xiao), while age and weight put unknowns last; the weight sort runs
 * heaviest first (90 before 35). The newest-added sort gives the ids 3, 2, 1. The status filter
 * takes the displayed label, so 恢复中 matches "recovering", and 未填写品种 matches a null species.
 */
package cn.renridor.android

import org.junit.Assert.assertEquals
import org.junit.Test

/** The hub's filters and sorts. */
class FilteredForHubTest {
    /**
     * ParrotSummary is built positionally, and only the arguments the sorts and filters read are
     * filled in.
     */
    private fun parrot(id: Int, name: String, species: String?, status: String?, birthDate: String?, weight: Double?) =
        ParrotSummary(id, name, status, null, null, null, null, null, null, species, null, birthDate, weight, null, null, null, null, "2026-01-0$id", null, null, null)

    private val parrots = listOf(
        parrot(1, "小绿", "虎皮鹦鹉", "healthy", "2024-05-01", 35.0),
        parrot(2, "阿黄", "玄凤鹦鹉", "recovering", null, null),
        parrot(3, "波波", null, "sick", "2025-03-01", 90.0),
    )

    private fun names(sort: String, species: String = "全部品种", status: String = "全部状态") =
        parrots.filteredForHub(sort, species, status).map { it.name }

    @Test
    fun sortsByPinyinAgeWeightAndNewestWithUnknownsLast() {
        assertEquals(listOf("阿黄", "波波", "小绿"), names("名称 A-Z"))
        assertEquals(listOf("小绿", "波波", "阿黄"), names("名称 Z-A"))
        assertEquals(listOf("波波", "小绿", "阿黄"), names("年龄从小到大"))
        assertEquals(listOf("小绿", "波波", "阿黄"), names("年龄从大到小"))
        assertEquals(listOf("波波", "小绿", "阿黄"), names("体重排序"))
        assertEquals(listOf("波波", "阿黄", "小绿"), names("最新添加"))
    }

    @Test
    fun filtersBySpeciesAndTheStatusAsDisplayed() {
        assertEquals(listOf("波波"), names("最新添加", species = "未填写品种"))
        assertEquals(listOf("阿黄"), names("最新添加", status = "恢复中"))
        // The filters combine: a budgie that is sick matches none of the three.
        assertEquals(emptyList<String>(), names("最新添加", species = "虎皮鹦鹉", status = "生病"))
    }
}

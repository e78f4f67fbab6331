/*
 * Checks the title and warning that presentStandHome picks from a status object, in priority
 * order. With no online field it is still confirming. Offline wins over an error. A stale report
 * waits for sync. An error wins over active feeding and raises the warning. Dispensing comes next.
 */
package cn.renridor.android

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class PresentStandHomeTest {
    private fun home(json: String) = presentStandHome(JSONObject(json)).let { it.title to it.warning }

    @Test
    fun checksConnectionThenReportThenActivity() {
        assertEquals("正在确认连接" to false, home("{}"))
        assertEquals("离线" to false, home("""{"online":false,"reported":{"error":"E1"}}"""))
        assertEquals("等待同步" to false, home("""{"online":true,"reportFresh":false,"reported":{}}"""))
        assertEquals("设备异常" to true, home("""{"online":true,"reported":{"error":"E1","feedingActive":true}}"""))
        assertEquals("正在出粮" to false, home("""{"online":true,"reported":{"state":"DISPENSING"}}"""))
        // Reported enabled with appliedRevision 3 matching revision 3 must read as enabled, even
        // though config says false. A cached object with a null online takes the same answer from
        // its _displayStatus.
        val enabled = """"revision":3,"config":{"enabled":false},"reported":{"enabled":true,"appliedRevision":3}"""
        assertEquals("自动奖励已启用" to false, home("""{"online":true,$enabled}"""))
        assertEquals("自动奖励已启用" to false, home("""{"_cached":true,"online":null,"_displayStatus":{"online":true,$enabled}}"""))
    }
}

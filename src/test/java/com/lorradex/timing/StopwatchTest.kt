/*
 * Checks that Stopwatch logs a start line and then one line per lap under the given tag. Each lap
 * line reports cost, the time since the previous lap, and total, the time since creation, and
 * logLap returns that total.
 */
package com.lorradex.timing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StopwatchTest {
    @Test
    fun logsStartAndEachLapWithCostAndTotal() {
        val watch = Stopwatch.create("Zeus", "load", "w1")
        Thread.sleep(15)
        val first = watch.logLap("A")
        Thread.sleep(15)
        val second = watch.logLap("B")
        assertTrue(first >= 15 && second >= first + 15 && watch.elapsedMillis() >= second)
        val logs = ShadowLog.getLogsForTag("Zeus").map { it.msg }
        assertEquals(3, logs.size)
        assertEquals("load watcher[w1]-start", logs[0])
        assertTrue(logs[1], Regex("load watcher\\[w1]-A cost=\\d+, total=$first").matches(logs[1]))
        // Lap B's cost must cover the second 15 ms sleep and still be below its total, because the
        // total also includes lap A.
        val cost = Regex("cost=(\\d+)").find(logs[2])!!.groupValues[1].toLong()
        assertTrue(logs[2], cost >= 15 && cost < second && logs[2].endsWith(", total=$second"))
    }
}

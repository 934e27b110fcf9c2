/*
 * Tests SchedulerConfig.getScheduleDelay(key, time, attempt) with a clock fixed at 1 000 000 and
 * two keys sharing a base delay of 1000 ms but with different caps. It checks the growth of the
 * delay over attempts and how the time argument and the cap bound it.
 */
package app.runtime

import app.time.Clock
import app.transport.ScheduleKey
import org.junit.Assert.assertEquals
import org.junit.Test

class SchedulerConfigTest {
    private val now = 1_000_000L
    private val config = SchedulerConfig(Clock { now }, hashMapOf<Any, Any>(
        ScheduleKey.DEFAULT to ConfigValue(1000, 60_000, emptySet<Any>()),
        ScheduleKey.HIGHEST to ConfigValue(1000, 2_000, emptySet<Any>())))

    @Test
    fun backoffGrowsByThreeWithTheLogFactorAfterTheFirstAttempt() {
        // Attempt 1 waits delta (the factor falls back to 1); attempt 2 waits 3 * delta * ln 10000 / ln 1000;
        // attempt 3 uses ln 10000 / ln 2000.
        assertEquals(1000L, config.getScheduleDelay(ScheduleKey.DEFAULT, 0, 1))
        assertEquals(4000.0, config.getScheduleDelay(ScheduleKey.DEFAULT, 0, 2).toDouble(), 1.0)
        // 9 * 1000 * ln 10000 / ln 2000 = 9000 * 9.2103 / 7.6009 ≈ 10 905.7.
        assertEquals(10_905.7, config.getScheduleDelay(ScheduleKey.DEFAULT, 0, 3).toDouble(), 1.0)
    }

    @Test
    fun delayIsRaisedToTheRemainingTimeAndCappedByTheMaximum() {
        // The time argument is absolute: now + 30 000 raises the delay to 30 000. now + 90 000
        // would give 90 000 but is capped at 60 000, and HIGHEST's third attempt (about 10 906) is
        // capped at 2000.
        assertEquals(30_000L, config.getScheduleDelay(ScheduleKey.DEFAULT, now + 30_000, 1))
        assertEquals(60_000L, config.getScheduleDelay(ScheduleKey.DEFAULT, now + 90_000, 1))
        assertEquals(2_000L, config.getScheduleDelay(ScheduleKey.HIGHEST, 0, 3))
    }
}

/*
 * Holds a clock and a map from ScheduleKey to ConfigValue, and turns a key, target time and
 * attempt number into a retry delay; equality and hashing cover both fields.
 */
package app.runtime;

import app.time.Clock;
import app.transport.ScheduleKey;

import java.util.HashMap;

public final class SchedulerConfig {
    public final Clock clock;
    public final HashMap values;

    public SchedulerConfig(Clock clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    /**
     * The key must be present in values, or get returns null and reading its delta throws
     * NullPointerException.
     */
    public final long getScheduleDelay(ScheduleKey key, long targetTime, int attempt) {
        long remaining = targetTime - this.clock.getTime();
        ConfigValue configValue = (ConfigValue) this.values.get(key);
        long delta = configValue.delta;
        int attemptIndex = attempt - 1;
        long base = delta > 1 ? delta : 2L;
        // For attempt 1 the index is 0, log(0) is negative infinity and the ratio is -0.0, so
        // factor is 1; for large deltas the ratio is also below 1.
        double factor = Math.max(1.0d, Math.log(10000.0d) / Math.log(base * attemptIndex));
        // Grows by powers of three, is floored at the time left and capped at maxAllowedDelay:
        // delta 30000 at attempt 3 gives 9 × 30000 = 270000, which is kept if the time left is
        // smaller and the cap is larger.
        return Math.min(Math.max((long) (Math.pow(3.0d, attemptIndex) * delta * factor), remaining), configValue.maxAllowedDelay);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SchedulerConfig) {
            SchedulerConfig schedulerConfig = (SchedulerConfig) obj;
            if (this.clock.equals(schedulerConfig.clock) && this.values.equals(schedulerConfig.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.values.hashCode() ^ ((this.clock.hashCode() ^ 1000003) * 1000003));
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}

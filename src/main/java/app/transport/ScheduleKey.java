/*
 * Three priorities; because ordinals are saved, reordering the constants changes what stored
 * values mean.
 */
package app.transport;

/**
 * Upload priority of a transport context; SchedulerConfig keeps one ConfigValue per key. The
 * ordinal is what the event store saves.
 */
public enum ScheduleKey {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}

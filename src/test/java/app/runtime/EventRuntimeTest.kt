/*
 * Tests the event upload runtime. Events are persisted to a SqliteEventStore through PersistTask,
 * uploads are planned by RetryScheduler onto a Handler, and attempts are run by RetryRunnable
 * through EventUploader and the "cct" backend. The handler records attempt numbers instead of
 * posting, so no attempt runs unless a test calls retry. The clock is a lambda whose time can
 * advance on every read.
 */
package app.runtime

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.backends.EventBackend
import app.store.SqliteEventStore
import app.tasks.EventScheduler
import app.tasks.PersistTask
import app.time.Clock
import app.transport.ScheduleKey
import app.transport.TransportEvent
import app.transport.TransportTarget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventRuntimeTest {
    private val app = RuntimeEnvironment.getApplication()
    private var now = 10_000_000_000L
    private var clockStep = 0L
    /**
     * Every read returns now and then adds clockStep, so a nonzero step makes time move forward
     * with each read.
     */
    private val clock = Clock { now.also { now += clockStep } }
    private val store = SqliteEventStore(app, "events.db", clock, 10_000)

    /** Keeps the planned attempts instead of running them. */
    private val planned = mutableListOf<Int>()
    /**
     * Returns true without queueing anything, so the scheduler counts the attempt as posted while
     * the test only keeps its number.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            planned += (msg.callback as RetryRunnable).attempt
            return true
        }
    }
    private val config = SchedulerConfig(clock, hashMapOf<Any, Any>(ScheduleKey.DEFAULT to ConfigValue(1000, 60_000, emptySet<Any>())))
    private val scheduler = RetryScheduler(config, store, handler)
    private val sent = mutableListOf<List<TransportEvent>>()
    private var answer = 0L
    /**
     * The backend records each batch and returns answer, which is 0 unless a test sets an error.
     */
    private val backends = mapOf<String, EventBackend>("cct" to EventBackend { batch -> sent += batch; answer })
    private val host = EventUploader(app, backends, store, store, scheduler, clock)
    /**
     * A context is matched by backend name, schedule key and extras bytes.
     */
    private val ctx = TransportTarget("cct", ScheduleKey.DEFAULT, byteArrayOf(1))
    private var done = 0

    @After
    fun close() = store.close()

    /**
     * Builds an EventScheduler and runs PersistTask inside the store's critical section; the event
     * time defaults to now.
     */
    private fun persist(target: TransportTarget, payload: String, at: Long = now) {
        val events = EventScheduler(backends, store, store, scheduler)
        store.runCriticalSection(PersistTask(0, events, target, TransportEvent("log", at, payload.toByteArray(), mapOf("model" to "x"))))
    }

    /**
     * A DatabaseTask of kind 0 gives whether the target has pending events, and kind 1 gives them
     * as map entries.
     */
    private fun pending(target: TransportTarget) = DatabaseTask(host, target, 0).execute() as Boolean

    /**
     * Runs the attempt at once on this thread; its completion callback counts done.
     */
    private fun retry(attempt: Int) = RetryRunnable(host, ctx, attempt) { done++ }.run()

    @Test
    fun persistPlansTheFirstUploadAndTheBatchHoldsOnlyItsContext() {
        persist(ctx, "a")
        persist(ctx, "b")
        persist(TransportTarget("cct", ScheduleKey.DEFAULT, null), "c")
        // One plan per context: the second event of ctx finds its first attempt planned.
        assertEquals(listOf(1, 1), planned)
        assertTrue(pending(ctx))
        // A context with other extras bytes or another key sees none of ctx's events.
        assertEquals(false, pending(TransportTarget("cct", ScheduleKey.DEFAULT, byteArrayOf(2))))
        assertEquals(false, pending(TransportTarget("cct", ScheduleKey.HIGHEST, byteArrayOf(1))))
        // The batch holds ctx's events in the order they were persisted, with their metadata.
        val batch = (DatabaseTask(host, ctx, 1).execute() as Iterable<*>).map { (it as Map.Entry<*, *>).value as TransportEvent }
        assertEquals(listOf("a", "b"), batch.map { String(it.payload) })
        assertEquals(mapOf("model" to "x"), batch[0].metadata)
    }

    @Test
    fun connectedAttemptDropsOldEventsThenUploadsTheRest() {
        // An event older than MAX_EVENT_AGE_MS by 1 ms is dropped before the upload, so only "new"
        // is sent and nothing remains pending.
        persist(ctx, "old", now - SqliteEventStore.MAX_EVENT_AGE_MS - 1)
        persist(ctx, "new")
        retry(1)
        assertEquals(listOf("new"), sent.flatten().map { String(it.payload) })
        assertEquals(false, pending(ctx))
        assertEquals(1, done)
    }

    @Test
    fun transientErrorKeepsTheEventsAndPlansTheNextAttempt() {
        persist(ctx, "a")
        // With a transient error the events stay stored and the attempt after 1, number 2, is
        // planned.
        answer = EventBackend.TRANSIENT_ERROR
        retry(1)
        assertEquals(listOf(1, 2), planned)
        assertTrue(pending(ctx))
    }

    @Test
    fun offlineAttemptPlansTheNextOne() {
        persist(ctx, "a")
        // Without an active network nothing is sent, attempt 3 plans attempt 4, and the completion
        // callback still runs.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        retry(3)
        assertEquals(listOf(1, 4), planned)
        assertTrue(sent.isEmpty())
        assertEquals(1, done)
    }

    @Test
    fun lockTimeoutPlansTheNextAttemptDirectly() {
        persist(ctx, "a")
        // A second write-ahead connection holds a transaction on the same file while the attempt
        // runs. The finally block ends it and closes the connection, so the store can close after
        // the test.
        val other = SQLiteDatabase.openDatabase(app.getDatabasePath("events.db").path, null, SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)
        other.beginTransaction()
        try {
            // From here each clock read advances 20 000 ms, so time measured while the database is
            // held passes quickly.
            clockStep = 20_000
            retry(1)
        } finally {
            other.endTransaction()
            other.close()
        }
        // The attempt gives up without sending, plans attempt 2 and still calls the completion
        // callback.
        assertEquals(listOf(1, 2), planned)
        assertTrue(sent.isEmpty())
        assertEquals(1, done)
    }
}

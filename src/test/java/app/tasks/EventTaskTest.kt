/*
 * Tests EventTask run through an EventScheduler. It persists an event with device metadata added,
 * plans its first upload and passes the outcome to its callback: null on success, the exception
 * otherwise. Stored events are read back with a kind 1 DatabaseTask. The handler only records
 * planned attempts, so no upload runs and the "rest" backend's address is never contacted.
 */
package app.tasks

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.backends.EventBackend
import app.remote.RemoteBackend
import app.runtime.ConfigValue
import app.runtime.DatabaseTask
import app.runtime.EventUploader
import app.runtime.RetryRunnable
import app.runtime.RetryScheduler
import app.runtime.SchedulerConfig
import app.store.SqliteEventStore
import app.time.Clock
import app.transport.ScheduleKey
import app.transport.TransportEvent
import app.transport.TransportTarget
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The clock never moves, so event age plays no part here.
     */
    private val clock = Clock { 10_000_000_000L }
    private val store = SqliteEventStore(app, "events.db", clock, 10_000)
    private val planned = mutableListOf<Int>()
    private val outcomes = mutableListOf<Exception?>()
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            planned += (msg.callback as RetryRunnable).attempt
            return true
        }
    }
    private val scheduler = RetryScheduler(SchedulerConfig(clock, hashMapOf<Any, Any>(ScheduleKey.DEFAULT to ConfigValue(1000, 60_000, emptySet<Any>()))), store, handler)
    private val backends = mapOf<String, EventBackend>(
        "rest" to RemoteBackend(OkHttpClient(), "http://localhost:9/none"),
        "plain" to EventBackend { 0L },
    )
    private val host = EventUploader(app, backends, store, store, scheduler, clock)

    @After
    fun close() = store.close()

    /**
     * Runs one task for a target with the named backend, then returns what the store holds for
     * that target.
     */
    private fun schedule(backend: String): List<TransportEvent> {
        val target = TransportTarget(backend, ScheduleKey.DEFAULT, null)
        val event = TransportEvent("log", 1L, "e".toByteArray(), mapOf("k" to "v"))
        EventTask(EventScheduler(backends, store, store, scheduler), target, { outcomes += it }, event).run()
        return (DatabaseTask(host, target, 1).execute() as Iterable<*>).map { (it as Map.Entry<*, *>).value as TransportEvent }
    }

    @Test
    fun kindZeroPersistsTheDecoratedEventPlansItsUploadAndTellsTheCallback() {
        // The stored event keeps its own metadata and gains "manufacturer", which is "robolectric"
        // under Robolectric.
        val stored = schedule("rest").single()
        assertEquals("v", stored.metadata["k"])
        assertEquals("robolectric", stored.metadata["manufacturer"])
        assertEquals(listOf(1), planned)

        // An unknown backend name stores nothing and fails with IllegalArgumentException.
        assertEquals(emptyList<TransportEvent>(), schedule("missing"))
        // The plain lambda backend also stores nothing and fails with ClassCastException, so only
        // the first task planned an attempt.
        assertEquals(emptyList<TransportEvent>(), schedule("plain"))
        assertEquals(listOf(1), planned)
        assertEquals(listOf(null, IllegalArgumentException::class.java, ClassCastException::class.java), outcomes.map { it?.javaClass })
    }
}

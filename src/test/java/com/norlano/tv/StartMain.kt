/*
 * Drives the app from a text script as if the Dart side were talking to it. It reads the script,
 * builds MainActivity with the optional launch link, and then handles each remaining line in turn:
 * it advances the main looper's clock, opens a listener on an event channel, or sends a method
 * call with JSON-decoded arguments through the engine's messenger. After every step drain() runs
 * the looper so posted work completes, then prints the calls and events the messenger has recorded
 * since the last print. fromJson and show convert between org.json values and the plain maps,
 * lists and numbers a method channel carries.
 */
package com.norlano.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start: Robolectric starts NorlanoApplication from the manifest, then MainActivity (with the
 * launch link given by a `launch <uri>` line), and this plays the Dart side from a script. Each
 * script line is `<channel> <method> [JSON arguments]`, `listen <event channel>` to listen there as
 * Dart does, or `wait <ms>` to let that much time pass. It prints each answer, every call the app
 * sends to Dart and every event it emits. Not a test: run it with
 * `mvn -B -q test -Dtest=StartMain [-Dstart.script=FILE]`.
 */
@RunWith(RobolectricTestRunner::class)
class StartMain {
    @Test
    fun start() {
        // With no start.script property the bundled example script is used.
        val script = File(System.getProperty("start.script") ?: "src/test/resources/start/example.script")
        // Lines are trimmed before the checks, so indented comments and whitespace-only lines are
        // dropped too.
        val lines = script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        // Only the first launch line counts; every launch line is skipped again in the loop below.
        val launch = lines.firstOrNull { it.startsWith("launch ") }?.removePrefix("launch ")?.trim()
        // Without a launch line the intent carries no data URI.
        val intent = Intent(Intent.ACTION_MAIN).apply { if (launch != null) data = Uri.parse(launch) }
        // setup() takes the activity through create, start and resume, so its Flutter engine
        // exists before the messenger is read.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        println("started ${activity.application.javaClass.simpleName}, ${activity.javaClass.simpleName}: channels ${messenger.channels()}")
        // printed and printedEvents mark how far messenger.sent and messenger.events have been
        // shown, so drain() never prints an entry twice.
        var printed = 0
        var printedEvents = 0
        fun drain() {
            // idle() runs every main-looper task already due without moving the clock, so delayed
            // posts wait for a wait line.
            shadowOf(Looper.getMainLooper()).idle()
            while (printed < messenger.sent.size) {
                val call = messenger.sent[printed++]
                println("  app -> dart: ${call.channel} ${call.method} ${show(call.arguments)}")
            }
            while (printedEvents < messenger.events.size) println("  event: ${show(messenger.events[printedEvents++])}")
        }
        // Shows whatever the app sent during startup, before any script line runs.
        drain()
        for (line in lines) {
            if (line.startsWith("launch ")) continue
            if (line.startsWith("wait ")) {
                println("wait ${line.removePrefix("wait ").trim()} ms")
                // idleFor moves the looper clock forward, so tasks posted with a delay up to that
                // long now run; for example, `wait 500` fires a 300 ms post but not a 600 ms one.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(line.removePrefix("wait ").trim().toLong()))
                drain()
                continue
            }
            if (line.startsWith("listen ")) {
                val channel = line.removePrefix("listen ").trim()
                // listen answers false when the app registered no stream handler on that channel.
                println("dart listens on $channel" + if (messenger.listen(channel, null)) "" else " (no stream handler)")
                continue
            }
            // limit = 3 keeps spaces inside the JSON, so `payment pay {"a": 1}` splits into
            // channel, method and the whole `{"a": 1}`.
            val parts = line.split(Regex("\\s+"), limit = 3)
            // Wrapping the text in brackets lets any JSON value parse, a bare number or string
            // included; no third part gives null arguments.
            val arguments = parts.getOrNull(2)?.let { fromJson(JSONArray("[$it]").get(0)) }
            println("dart -> app: ${parts[0]} ${parts[1]} ${show(arguments)}")
            // The Printer prints the answer whenever the handler replies, which may be later,
            // during a drain.
            val handled = messenger.send(parts[0], parts[1], arguments, Printer(parts[1]))
            if (!handled) println("  (no handler on ${parts[0]})")
            drain()
        }
    }

    private class Printer(private val method: String) : MethodChannel.Result {
        override fun success(result: Any?) = println("  $method answers ${show(result)}")

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("  $method error $errorCode: $errorMessage")

        override fun notImplemented() = println("  $method not implemented")
    }

    companion object {
        /**
         * Converts recursively: JSONObject to Map, JSONArray to List, JSONObject.NULL to null. A
         * Long that fits in Int is narrowed, so 7L becomes 7, while 3000000000 stays a Long.
         */
        fun fromJson(value: Any?): Any? =
            when (value) {
                JSONObject.NULL, null -> null
                is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
                is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
                is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
                else -> value
            }

        /**
         * Renders values for printing. Strings are quoted, maps and lists are rendered recursively
         * and byte arrays show only their size; for example, mapOf("a" to listOf(1, "x")) prints
         * as {a: [1, "x"]}.
         */
        fun show(value: Any?): String =
            when (value) {
                null -> "null"
                is String -> "\"$value\""
                is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}: ${show(it.value)}" }
                is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
                is ByteArray -> "<${value.size} bytes>"
                else -> value.toString()
            }
    }
}

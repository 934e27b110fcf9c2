/*
 * Helpers shared by the MainActivity channel tests. launch builds and sets up the activity, and
 * call and send post a method call on the Flutter engine's binary messenger as Dart would, then
 * run the main looper. Answer records what came back, so tests read answered, value or errorCode
 * from it, and idle moves Robolectric's paused main looper forward by a given time.
 */
package com.norlano.tv

import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The Dart side's answer holder: what the app answered a channel call with. */
class Answer : MethodChannel.Result {
    /** How many times the app answered. */
    var times = 0
    /**
     * success, error and notImplemented all count, so answered is also true after an error answer.
     */
    val answered get() = times > 0
    var value: Any? = null
    var errorCode: String? = null

    override fun success(result: Any?) {
        times++
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        times++
        this.errorCode = errorCode
    }

    override fun notImplemented() {
        times++
        errorCode = "notImplemented"
    }
}

fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

val MainActivity.messenger: BinaryMessenger get() = flutterEngine.dartExecutor.binaryMessenger

/** Calls a channel the way Dart does and lets the main looper run. */
fun MainActivity.send(channel: String, method: String, args: Any? = null): Answer {
    val answer = Answer()
    // When send returns false, the check fails with a message naming the channel.
    check(messenger.send(channel, method, args, answer)) { "no handler on $channel" }
    // Idling lets a handler that answers through posted work finish before the caller reads the
    // Answer. A handler that answers later leaves the Answer unanswered.
    idle()
    return answer
}

/** Calls `norlano/<channel>`. */
fun MainActivity.call(channel: String, method: String, args: Any? = null): Answer = send("norlano/$channel", method, args)

fun idle(millis: Long = 0) {
    // Zero runs only the tasks that are due now. A positive value also moves the clock forward, so
    // delayed tasks inside that window run too.
    if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)) else shadowOf(Looper.getMainLooper()).idle()
}

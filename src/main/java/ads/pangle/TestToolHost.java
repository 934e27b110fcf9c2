/*
 * A mutable holder for the test tool callbacks. EventStreamPlugin sets activity and pendingResult
 * before launching the tool.
 */
package ads.pangle;

import android.app.Activity;

import java.util.function.Consumer;

/**
 * The GroMore test tool's host: the activity its images load for, the log tag, and where the
 * tool's current result goes.
 */
public final class TestToolHost {
    public Activity activity;
    public final String tag = "TestToolHost";
    public Consumer<Object> pendingResult;
}

/*
 * Wraps one call's Result, so the feed loader can answer that call with the loaded ids.
 */
package ads.pangle;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the Flutter load call with the ids of the loaded ads.
 */
public final class AdListener {
    public final MethodChannel.Result result;

    public AdListener(MethodChannel.Result result) {
        this.result = result;
    }

    public final void accept(Object ids) {
        // A Flutter Result takes only one answer, so each instance serves one call.
        result.success(ids);
    }
}

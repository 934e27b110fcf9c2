/*
 * Wraps one call's Result and answers it with null when run is called.
 */
package ads.pangle;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the Flutter call that started a reward video once its flow ends, whether it closed or
 * failed.
 */
public final class FinishCallback {
    public final MethodChannel.Result result;

    public FinishCallback(MethodChannel.Result result) {
        this.result = result;
    }

    public final void run() {
        // The answer carries nothing, so the caller learns only that the flow ended, not how.
        result.success(null);
    }
}

/*
 * Lets several unrelated jobs be posted as one Runnable type, with the job chosen by kind at run
 * time.
 */
package app.runtime;

import app.bridge.PaymentUtils;

import bridge.ConvertCallback;

import eltatra.FeedAdLoader;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * kind selects the action and target is cast to the type that kind expects: 3 runs a queued
 * AppConvert job, 4 hands a Douyin Pay result map to Flutter over the payment channel, and any
 * other kind (25) answers a failed feed load's waiting listener with an empty id list.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The cast of target is checked only when run executes; a target of another type throws
        // ClassCastException there.
        switch (this.kind) {
            case 3:
                ((ConvertCallback) this.target).invoke();
                return;
            case 4:
                {
                    MethodChannel channel = PaymentUtils.channel;
                    // With no channel set, the result stays only in the pending_douyin_* keys.
                    if (channel != null) {
                        // The result map goes to Flutter as the call's arguments, with no reply
                        // handler.
                        channel.invokeMethod("onDouyinPayResult", this.target);
                    }
                    return;
                }
            // The listener is answered with a new empty list, meaning no ids.
            default:
                ((FeedAdLoader) this.target).listener.accept(new ArrayList());
                return;
        }
    }
}

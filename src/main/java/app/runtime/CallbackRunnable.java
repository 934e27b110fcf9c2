package app.runtime;

import app.bridge.PaymentUtils;

import bridge.ConvertCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * kind selects the action and target is cast to the type that kind expects: 3 runs a queued
 * AppConvert job, 4 hands a Douyin Pay result map to Flutter over the payment channel.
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
        switch (this.kind) {
            case 3:
                ((ConvertCallback) this.target).invoke();
                return;
            default:
                {
                    MethodChannel channel = PaymentUtils.channel;
                    // With no channel set, the result stays only in the pending_douyin_* keys.
                    if (channel != null) {
                        channel.invokeMethod("onDouyinPayResult", this.target);
                    }
                    return;
                }
        }
    }
}

/*
 * Reuses AdHost's channel setup and loader startup under its own channel name and kind 0. It
 * replaces the method handling with three methods of its own. Loads go through start, and the test
 * tool goes through currentActivity and a reflective proxy.
 */
package ads.pangle;

import android.app.Activity;

import app.ads.AdHost;
import com.bytedance.mtesttools.api.TTMediationTestTool;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Proxy;

/**
 * The Pangle/GroMore ad plugin host: a Flutter plugin that loads reward videos and splash ads and opens the
 * GroMore test tool on its method channel, and whose ad events reach Flutter through the sink of its event
 * channel, for the binding it is attached to.
 */
public final class EventStreamPlugin extends AdHost {
    public static final String CHANNEL = "ads.pangle";
    /**
     * AdHost registers the event channel as channelName plus /event, so this constant matches the
     * channel that is actually registered.
     */
    public static final String EVENT_CHANNEL = CHANNEL + "/event";

    public EventStreamPlugin() {
        // Kind 0 goes to every TaggedConsumer and TaggedSupplier this host creates. AdHost's
        // default constructor uses kind 1.
        super(CHANNEL, 0);
    }

    /**
     * loadRewardVideoAd answers once the reward video's flow ends; loadSplashAd answers once the splash load has
     * started; openTestTool answers with the test tool's result.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "loadRewardVideoAd":
                // The boolean from start is ignored. On false, start has already answered with an
                // error. On true, FinishCallback answers later.
                start(new RewardVideoLoader(new FinishCallback(result)), call, result);
                return;
            case "loadSplashAd":
                // Success is sent only on true, because on false the call already has its error
                // answer.
                if (start(new SplashLoader(call.argument("appId"), call.argument("slotName"), call.argument("extraInfo")), call, result)) {
                    result.success(null);
                }
                return;
            case "openTestTool":
                openTestTool(result);
                return;
            default:
                result.notImplemented();
        }
    }

    private void openTestTool(MethodChannel.Result result) {
        Activity activity = currentActivity(result);
        if (activity == null) {
            return;
        }
        TestToolHost host = new TestToolHost();
        host.activity = activity;
        host.pendingResult = result::success;
        // Every ImageCallBack method called on this proxy goes to TestToolImageHandler's invoke,
        // which was built with the same host.
        TTMediationTestTool.ImageCallBack imageLoader = (TTMediationTestTool.ImageCallBack) Proxy.newProxyInstance(
                TTMediationTestTool.ImageCallBack.class.getClassLoader(), new Class<?>[] {TTMediationTestTool.ImageCallBack.class},
                new TestToolImageHandler(host));
        TTMediationTestTool.launchTestTools(activity, imageLoader, new ConsumerBridge(host));
    }
}

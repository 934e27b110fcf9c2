// Stand-in for GroMore's test tool (the ad SDK's debugging screens are not here): opening it keeps
// the activity, the image loader the tool asks for its pictures, and where the tool's result goes.
package com.bytedance.mtesttools.api;

import android.app.Activity;
import android.widget.ImageView;

import java.util.function.Consumer;

public final class TTMediationTestTool {
    public interface ImageCallBack {
        void loadImage(ImageView imageView, String url);
    }

    public static Activity activity;
    public static ImageCallBack imageCallBack;
    public static Consumer<Object> result;

    private TTMediationTestTool() {
    }

    public static void launchTestTools(Activity activity, ImageCallBack imageCallBack, Consumer<Object> result) {
        TTMediationTestTool.activity = activity;
        TTMediationTestTool.imageCallBack = imageCallBack;
        TTMediationTestTool.result = result;
    }
}

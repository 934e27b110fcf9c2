// Stand-in for the Flutter in_app_purchase plugin's billing listener (R8 name f_2): it answers the Dart call.
package io.flutter.plugins.inapppurchase;

import billing.BillingResult;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public final class f_2 {
    private final MethodChannel.Result result;

    public f_2(MethodChannel.Result result) {
        this.result = result;
    }

    public void e(BillingResult billingResult, Object payload) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("responseCode", billingResult.responseCode);
        answer.put("debugMessage", billingResult.debugMessage);
        answer.put("payload", payload);
        result.success(answer);
    }
}

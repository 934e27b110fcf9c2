package app.gdt.bridge;

import android.util.SparseArray;

import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.utils.MediationValueUtil;

import java.util.function.Function;

/**
 * A loaded GDT interstitial for the mediation: kind 0 is a full-screen video, 1 a plain interstitial. The mediation sets its event callback with number 40009.
 */
public final class InterstitialAdState extends AdnAdapterBaseFunction {
    public Function callback;
    public Object ad;

    public final int kind;

    public InterstitialAdState(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object applyFunction(int number, SparseArray adapterData, Class tClass) {
        if (number == 40009) {
            callback = MediationValueUtil.covertToFunction(MediationValueUtil.objectValue(adapterData.get(50009), Object.class, null));
        }
        return null;
    }

    @Override
    public final SparseArray get() {
        return null;
    }
}

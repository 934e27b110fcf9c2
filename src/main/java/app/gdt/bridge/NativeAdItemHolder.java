package app.gdt.bridge;

import android.util.SparseArray;

import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.utils.MediationValueUtil;

import java.util.function.Function;

/**
 * A loaded GDT native ad (of a NativeAdLoader) for the mediation. The mediation sets its event callback with number 40009.
 */
public final class NativeAdItemHolder extends AdnAdapterBaseFunction {
    public Function callback;
    public boolean bound;
    public NativeAdListener listener;
    public com.qq.e.ads.nativ.NativeUnifiedADData adData;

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

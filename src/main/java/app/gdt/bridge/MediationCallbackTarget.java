/*
 * Answers the mediation's function calls for a GDT ad. Only number 40009 has an effect: it stores
 * the callback that NativeAdCallback later sends events to.
 */
package app.gdt.bridge;

import android.util.SparseArray;

import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.utils.MediationValueUtil;

import java.util.function.Function;

/**
 * A GDT ad state the mediation talks to: it sets the event callback with number 40009, from the value under
 * adapterData key 50009.
 */
public abstract class MediationCallbackTarget extends AdnAdapterBaseFunction {
    public Function callback;

    @Override
    public final Object applyFunction(int number, SparseArray adapterData, Class tClass) {
        // Any other number is ignored, and every call returns null, as get does.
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

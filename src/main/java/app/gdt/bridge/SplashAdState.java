package app.gdt.bridge;

import android.util.SparseArray;

import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.utils.MediationValueUtil;

import java.util.function.Function;

/**
 * A loaded GDT splash for the mediation (kind 1), or the state of a native load (kind 14 target). The mediation sets its event callback with number 40009.
 */
public final class SplashAdState extends AdnAdapterBaseFunction {
    public Function callback;
    public Object ad;
    public SplashAdHolder owner;

    public final int kind;

    public SplashAdState(int kind) {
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

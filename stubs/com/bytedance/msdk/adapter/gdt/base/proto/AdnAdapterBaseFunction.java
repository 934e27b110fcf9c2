// Stand-in for GroMore's GDT adapter base AdnAdapterBaseFunction (the mediation SDK is not here): the mediation calls an adapter object with a SparseArray holding the function number and result class.
package com.bytedance.msdk.adapter.gdt.base.proto;

import android.util.SparseArray;

import java.util.function.Function;

public abstract class AdnAdapterBaseFunction implements Function<SparseArray, Object> {
    @Override
    public Object apply(SparseArray data) {
        return applyFunction((Integer) data.get(-99999987), data, (Class) data.get(-99999985));
    }

    public abstract Object applyFunction(int number, SparseArray data, Class cls);

    public abstract SparseArray get();
}

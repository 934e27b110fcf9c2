// Stand-in for the Sigmob SDK's obfuscated ad class `ad` (the SDK is not here): its extra-data
// callback type.
package com.sigmob.sdk.base.common;

public class ad {
    public interface a_2 {
        void onAddExtra(Object extra);
    }
}

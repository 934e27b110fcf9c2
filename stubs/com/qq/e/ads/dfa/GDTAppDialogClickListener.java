// Stand-in for the GDT ad SDK's GDTAppDialogClickListener (the ad service is not here).
package com.qq.e.ads.dfa;

public interface GDTAppDialogClickListener {
    void onButtonClick(int button);
}

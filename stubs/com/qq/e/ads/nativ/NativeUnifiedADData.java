// Stand-in for the GDT ad SDK's NativeUnifiedADData (the ad service is not here): a plain native ad's data.
package com.qq.e.ads.nativ;

public class NativeUnifiedADData {
}

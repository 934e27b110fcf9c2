/*
 * A mutable holder of one LADI ad, which is null until it is assigned.
 */
package gdt;

import com.qq.e.comm.pi.LADI;

public class LadiAdHolder {
    public LADI ladiAd;
}

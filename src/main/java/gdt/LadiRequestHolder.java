/*
 * A mutable holder of one LADI ad for a request, which is null until it is set.
 */
package gdt;

import com.qq.e.comm.pi.LADI;

public class LadiRequestHolder {
    public LADI ladiAd;
}

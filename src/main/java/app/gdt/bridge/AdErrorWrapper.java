/*
 * Copies the code and message out of a GDT AdError once, at construction.
 */
package app.gdt.bridge;

import com.qq.e.comm.util.AdError;

/**
 * A GDT error as handed to the mediation under key 50006; code -1 when there is no error object.
 */
public final class AdErrorWrapper {
    public final int code;
    public final String message;

    public AdErrorWrapper(AdError adError) {
        // A null error gives code -1 and a null message.
        this.code = adError != null ? adError.getErrorCode() : -1;
        this.message = adError != null ? adError.getErrorMsg() : null;
    }
}

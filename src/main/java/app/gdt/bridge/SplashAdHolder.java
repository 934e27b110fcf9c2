/*
 * Holds a splash load's callback, its SplashAdState and the raw ad object.
 */
package app.gdt.bridge;

import java.util.function.Function;

/**
 * The GDT splash ADN loader: callback is the mediation's load callback.
 */
public final class SplashAdHolder {
    public Function callback;
    public SplashAdState adState;
    public Object ad;
}

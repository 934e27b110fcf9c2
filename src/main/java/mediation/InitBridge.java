/*
 * Holds an InitConfig whose init callback is fixed at construction and read through
 * getInitCallback. initConfig itself is null until it is assigned.
 */
package mediation;

import java.util.function.Function;

/**
 * The GroMore custom adapter's init: initConfig holds the mediation's init callback.
 */
public class InitBridge {
    public InitConfig initConfig;

    public static class InitConfig {
        public final Function initCallback;

        public InitConfig(Function initCallback) {
            this.initCallback = initCallback;
        }

        public Function getInitCallback() {
            return initCallback;
        }
    }
}

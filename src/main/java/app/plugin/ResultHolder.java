/*
 * Lets code that finishes later reach the Flutter result it must answer; the reference never
 * changes.
 */
package app.plugin;

import io.flutter.plugin.common.MethodChannel;

/** Keeps the Flutter result a plugin answers later. */
public final class ResultHolder {
    public final MethodChannel.Result result;

    public ResultHolder(MethodChannel.Result result) {
        this.result = result;
    }
}

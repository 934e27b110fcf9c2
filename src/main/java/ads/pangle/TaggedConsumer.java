package ads.pangle;

import android.os.Looper;

import app.ads.AdHost;

import java.util.function.Consumer;

/**
 * Forwards each value as an EventTask. Kind 0 builds task 9 for an EventStreamPlugin; other kinds build
 * task 16 for an AdHost.
 */
public final class TaggedConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding binding;
    public TaggedConsumer(Object target, io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding binding, int kind) {
        this.kind = kind;
        this.target = target;
        this.binding = binding;
    }

    @Override
    @SuppressWarnings("all")
    public final void accept(Object arg) {
        // Runs the task directly on the main thread, otherwise posts it there
        switch (kind) {
            case 0: {
                EventStreamPlugin target = (EventStreamPlugin) this.target;
                app.tasks.EventTask dispatcher = new app.tasks.EventTask(9, target, this.binding, arg);
                if (Looper.myLooper() == Looper.getMainLooper()) dispatcher.run();
                else target.mainHandler.post(dispatcher);
            }
            // The return keeps this case from falling through into the AdHost branch and
            // dispatching twice.
            return;
            default: {
                AdHost target = (AdHost) this.target;
                app.tasks.EventTask dispatcher = new app.tasks.EventTask(16, target, this.binding, arg);
                if (Looper.myLooper() == Looper.getMainLooper()) dispatcher.run();
                else target.mainHandler.post(dispatcher);
            }
            return;
        }
        
    }
}

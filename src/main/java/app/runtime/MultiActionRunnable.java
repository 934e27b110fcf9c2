/*
 * Packs many unrelated deferred actions into one Runnable: the kind code picks a branch in run,
 * and the two untyped payloads are cast to whatever that branch expects, so a wrong pairing of
 * kind and payloads fails with a ClassCastException only when run executes. Most branches hand
 * both payloads to a static helper or callback. A few hold real logic: returning plugin results,
 * moving a worker from its pool's busy set to its idle set, and showing an ad view in its
 * container. Any kind not matched by a case takes the ad-view branch.
 */
package app.runtime;

import adplugin.BaseAdPlugin;
import app.bridge.PaymentUtils;
import app.bridge.TransferReceiptResult;
import app.call.CallRequest;
import app.media.PlaybackHandler;
import app.media.PlaybackUpdate;
import app.plugin.ResultHolder;
import app.push.PushPluginBridge;
import app.tasks.Job;
import app.tasks.JobOptions;
import app.tasks.Worker;
import app.tasks.WorkerPool;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.hihonor.push.sdk.BaseExtensionService;
import com.sigmob.sdk.base.utils.w;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MultiActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The caller must pair kind with payloads of the types that branch casts to; nothing is
     * checked here.
     */
    public MultiActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    JobService service = (JobInfoSchedulerService) this.first;
                    JobParameters params = (JobParameters) this.second;
                    int serviceValue = JobInfoSchedulerService.a;
                    // Tells the platform the job is done and, with false, that it need not be
                    // rescheduled.
                    service.jobFinished(params, false);
                    return;
                }
            case 1:
                com.hihonor.push.sdk.c.b((com.hihonor.push.sdk.c) this.first, (BaseExtensionService) this.second);
                return;
            case 2:
                {
                    ResultHolder holder = (ResultHolder) this.first;
                    Object value = this.second;
                    // Delivers the stored value as the successful result of a pending plugin call.
                    holder.result.success(value);
                    return;
                }
            case 3:
                {
                    MethodChannel channel = (MethodChannel) this.first;
                    String bindingId = (String) this.second;
                    ConcurrentHashMap bindings = PushPluginBridge.bindings;
                    // Exceptions from the channel call are caught and logged, so a failed attached
                    // notification never escapes run.
                    try {
                        channel.invokeMethod("onPluginAttached", bindingId);
                        Log.d("| JPUSH | Flutter | Android | ",
                                "JPushPlugin sent onPluginAttached callback with bindingId: " + bindingId);
                    } catch (Exception e) {
                        Log.e("| JPUSH | Flutter | Android | ",
                                new StringBuilder("JPushPlugin failed to send onPluginAttached callback: ")
                                        .append(e.getMessage()).toString());
                    }
                    return;
                }
            case 4:
                {
                    LinkedHashMap result = (LinkedHashMap) this.first;
                    Context context = (Context) this.second;
                    MethodChannel channel = PaymentUtils.channel;
                    // While the static channel is unset the result is dropped without notice;
                    // otherwise a TransferReceiptResult built from the context and result receives
                    // the reply.
                    if (channel != null) {
                        channel.invokeMethod("onWechatTransferResult", result, new TransferReceiptResult(context, result));
                    }
                    return;
                }
            case 5:
                {
                    Worker worker = (Worker) this.first;
                    Job job = (Job) this.second;
                    // The job's action runs first; only after it returns is the job recorded as
                    // current and the change callback fired, so an exception in the action leaves
                    // both untouched.
                    job.action.run();
                    worker.currentJob = job;
                    worker.onJobChanged.run();
                    return;
                }
            case 6:
                {
                    WorkerPool pool = (WorkerPool) this.first;
                    Worker worker = (Worker) this.second;
                    // Holding the pool's lock keeps the busy set, idle set and id map consistent
                    // while this worker is moved from busy to idle.
                    synchronized (pool) {
                        // The snapshot is taken before this worker is added, so the loop below
                        // dispatches only workers that were already idle; the returned worker is
                        // dispatched on its own first.
                        HashSet<Worker> set = new HashSet<>(pool.idleWorkers);
                        pool.busyWorkers.remove(worker);
                        pool.idleWorkers.add(worker);
                        Job currentJob = worker.currentJob;
                        CallRequest call;
                        // Exclusive jobs keep their id registered; all others release it.
                        if (currentJob == null || (call = currentJob.call) == null || !((JobOptions) call.arguments).isExclusive()) {
                            Job job = worker.currentJob;
                            // The map entry is removed only when a current job exists and has a
                            // non-null id.
                            if ((job != null ? job.getId() : null) != null) {
                                Job finishedJob = worker.currentJob;
                                pool.workersById.remove(finishedJob != null ? finishedJob.getId() : null);
                            }
                        }
                        pool.dispatch(worker);
                        for (Worker idleWorker : set) {
                            pool.dispatch(idleWorker);
                        }
                    }
                    return;
                }
            case 7:
                // Kinds 7 to 18 hand their two payloads to AndroidX and Media3 helpers or
                // callbacks, each cast to that helper's parameter types.
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) this.first, (Uri) this.second);
                return;
            case 8:
                ViewTransition.a((ViewTransition) this.first, (View[]) this.second);
                return;
            case 9:
                ((ResourcesCompat.FontCallback) this.first).onFontRetrieved((Typeface) this.second);
                return;
            case 10:
                DispatchQueue.a((DispatchQueue) this.first, (Runnable) this.second);
                return;
            case 11:
                SimpleBasePlayer.p((SimpleBasePlayer) this.first, (PlaybackUpdate) this.second);
                return;
            case 12:
                NetworkTypeObserver.a((NetworkTypeObserver) this.first, (NetworkTypeObserver.Listener) this.second);
                return;
            case 13:
                Util.b((PlaybackHandler) this.first, (PlaybackUpdate) this.second);
                return;
            case 14:
                AudioRendererEventListener.EventDispatcher.l((AudioRendererEventListener.EventDispatcher) this.first,
                        (String) this.second);
                return;
            case 15:
                DefaultAudioSink.b((AudioSink.Listener) this.first, (AudioSink.AudioTrackConfig) this.second);
                return;
            case 16:
                SphericalGLSurfaceView.b((SphericalGLSurfaceView) this.first, (SurfaceTexture) this.second);
                return;
            case 17:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) this.first,
                        (ArrayList) this.second);
                return;
            case 18:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.first,
                        (WindowLayoutInfo) this.second);
                return;
            case 19:
                ((ImageView) this.first).setImageBitmap((Bitmap) this.second);
                return;
            case 20:
                // Kinds 20 to 25 pass their payloads to helpers in the bundled push and ad SDK
                // classes; the payload types must match each helper's casts.
                com.meizu.cloud.pushsdk.b.a_2.a((com.meizu.cloud.pushsdk.b.a_2) this.first, (Context) this.second);
                return;
            case 21:
                w.b((ViewGroup) this.first, (View) this.second);
                return;
            case 22:
                com.sigmob.sdk.base.views.c.b((com.sigmob.sdk.base.views.c) this.first, (String) this.second);
                return;
            case 23:
                com.sigmob.sdk.mraid.h_2.j((com.sigmob.sdk.mraid.h_2) this.first, (Context) this.second);
                return;
            case 24:
                com.sigmob.sdk.videoAd.j_2.a0((com.sigmob.sdk.videoAd.j_2) this.first, (Bitmap) this.second);
                return;
            case 25:
                com.sigmob.sdk.videoplayer.j_2.t((com.sigmob.sdk.videoplayer.j_2) this.first, (MediaPlayer) this.second);
                return;
            case 26:
                // Kinds 26 and 27 pass a fragment strict-mode violation along with either the
                // policy or a string.
                FragmentStrictMode.b((FragmentStrictMode.Policy) this.first, (Violation) this.second);
                return;
            case 27:
                FragmentStrictMode.a((String) this.first, (Violation) this.second);
                return;
            case 28:
                ((MethodChannel.Result) this.first).success((Boolean) this.second);
                return;
            default:
                {
                    BaseAdPlugin dispatcher = (BaseAdPlugin) this.first;
                    View adView = (View) this.second;
                    ViewGroup container = dispatcher.container;
                    // A destroyed plugin skips this step entirely, so no view is attached and no
                    // event is tracked.
                    if (!dispatcher.destroyed) {
                        // An Android view can have only one parent, and adding it while it is
                        // still attached elsewhere throws IllegalStateException, so it is detached
                        // first.
                        if (adView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        // Clearing the container first leaves the ad as its only child, sized to
                        // fill it and centred.
                        container.removeAllViews();
                        container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                        // The present event is reported only after the view is attached.
                        dispatcher.trackEvent("onAdPresent");
                    }
                    return;
                }
        }
    }
}

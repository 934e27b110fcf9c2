/*
 * Deferred unit of work whose run() chooses an action by kind and casts first, second and third to
 * the types that action expects, so each kind must be built with matching objects or run() throws
 * ClassCastException. Kind 0 looks up the target's backend, decorates the event and persists it
 * inside the store's critical section, then reports the outcome to the callback. The other kinds
 * pass the three objects to a static handler, run a pending action, post a value to an event sink,
 * load an image into a view, or send a JSON report.
 */
package app.tasks;

import app.transport.ScheduleCallback;
import app.transport.TransportEvent;
import app.transport.TransportTarget;

import app.backends.EventBackend;

import app.remote.RemoteBackend;

import app.store.EventStore;

import app.sync.CriticalSectionGuard;

import bridge.ConvertCallback;
import kotlin.Pair;
import app.runtime.MultiActionRunnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import ads.pangle.EventStreamPlugin;
import ads.pangle.TestToolHost;

import com.czhj.sdk.common.Database.SQLiteBuider;
import com.norlano.tv.MainActivity;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.sigmob.sdk.base.models.rtb.BidResponse;

import app.ads.AdHost;
import app.config.AppConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.logging.Logger;

import app.concurrent.AsyncTransform;
import app.concurrent.ResultFuture;
import app.concurrent.SourceFuture;

import okhttp3.Request;
import okhttp3.Response;

public final class EventTask implements Runnable {

	/**
	 * Untyped arguments shared by every kind; kind 0, for example, expects a scheduler, a target
	 * and an event in these three slots.
	 */
	public final Object first;

	public final Object second;

	public final Object third;

	// Told how a kind 0 task's scheduling ended: null on success, else the error.
	public final ScheduleCallback callback;

	// Selects which of the deferred actions run() performs.
	public final int kind;

	/**
	 * Builds a kind 0 task.
	 */
	public EventTask(EventScheduler scheduler, TransportTarget target, ScheduleCallback callback, TransportEvent payload) {
		this.kind = 0;
		this.first = scheduler;
		this.second = target;
		this.third = payload;
		this.callback = callback;
	}
	
	/**
	 * Leaves callback null, so a kind 0 task needs the four-argument constructor, because only
	 * that branch calls the callback.
	 */
	public EventTask(int kind, Object first, Object second, Object third) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
		this.callback = null;
	}

	public final void run() {
		switch (kind) {
			case 0: {
				EventScheduler scheduler = (EventScheduler) this.first;

				TransportTarget target = (TransportTarget) this.second;
				String backendName = target.backendName;
				TransportEvent payload = (TransportEvent) this.third;

				Logger logger = EventScheduler.logger;

				try {
					// If the backend is not registered, the warning is logged, the event is not
					// persisted and the callback gets the error.
					EventBackend backend = scheduler.backendRegistry.get(backendName);
					if (backend == null) {
						String message = "Transport backend '" + backendName + "' is not registered";
						logger.warning(message);
						callback.onSchedule(new IllegalArgumentException(message));
					} else {
						// The backend is cast to RemoteBackend, so a registered backend of another
						// type throws here and the catch below reports the error to the callback.
						TransportEvent decorated = ((RemoteBackend) backend).decorate(payload);
						CriticalSectionGuard guard = scheduler.guard;
						// The decorated event is persisted by a PersistTask run inside the store's
						// critical section, and success is reported only after that call returns.
						PersistTask persistTask = new PersistTask(0, scheduler, target, decorated);
						((EventStore) guard).runCriticalSection(persistTask);
						callback.onSchedule(null);
					}
				} catch (Exception e) {
					// The message is logged and the error goes to the callback, not to whoever runs
					// this task.
					logger.warning("Error scheduling event " + e.getMessage());
					callback.onSchedule(e);
				}
				break;
			}
			case 1: {
				// A delayed action runs only while conversion setup is still unconfirmed and the
				// action is still in the pending list, whose entries are pairs holding the action
				// as their second item.
				MainActivity mainActivity = (MainActivity) this.first;

				String actionName = (String) this.second;
				ConvertCallback action = (ConvertCallback) this.third;
				if (!mainActivity.getConvertReady()) {
					java.util.List deferred = mainActivity.getPendingCallbacks();
					int size = deferred.size();
					int i = 0;
					int index = 0;
					// Identity search: i ends at the position of the first matching entry, or -1
					// if none matches. With the action second in the list, the first miss raises i
					// to 1 and the loop stops on the next entry with i = 1.
					while (true) {
						if (index >= size) {
							i = -1;
							break;
						}
						Object entry = deferred.get(index);
						index++;
						if (((Pair) entry).getSecond() == action) {
							break;
						}
						i++;
					}
					if (i >= 0) {
						// Removing the entry before invoking means a second task holding the same
						// action finds nothing, so the action runs at most once.
						deferred.remove(i);

						android.util.Log.w("DemoAppConvert", "AppConvert init not confirmed, dispatching delayed action: ".concat(actionName));
						action.invoke();
					}
				}
				break;
			}
			case 2: {
				// Kinds 2 to 8 and 11 to 15 pass the three fields straight to a static method,
				// cast to that method's parameter types.
				MzPushMessageReceiver.a((MzPushMessageReceiver) this.first, (Context) this.second, (Intent) this.third);
				break;
			}
			case 3: {
				com.sigmob.sdk.base.db.a_2.c((SQLiteDatabase) this.first, (SQLiteBuider.Insert) this.second, (com.sigmob.sdk.base.db.a_2.a_3) this.third);
				break;
			}
			case 4: {
				Util.c((AsyncTransform) this.first, (ResultFuture) this.second, (SourceFuture) this.third);
				break;
			}
			case 5: {
				Util.a((ResultFuture) this.first, (Runnable) this.second, this.third);
				break;
			}
			case 6: {
				AudioRendererEventListener.EventDispatcher.h((AudioRendererEventListener.EventDispatcher) this.first, (Format) this.second, (DecoderReuseEvaluation) this.third);
				break;
			}
			case 7: {
				DrmSessionEventListener.EventDispatcher.e((DrmSessionEventListener.EventDispatcher) this.first, (DrmSessionEventListener) this.second, (Exception) this.third);
				break;
			}
			case 8: {
				MediaSourceEventListener.EventDispatcher.e((MediaSourceEventListener.EventDispatcher) this.first, (MediaSourceEventListener) this.second, (MediaLoadData) this.third);
				break;
			}
			case 9: {
				EventStreamPlugin plugin = (EventStreamPlugin) this.first;

				FlutterPlugin.FlutterPluginBinding binding = (FlutterPlugin.FlutterPluginBinding) this.second;
				// A value that arrives for a binding that has since been replaced is dropped; a
				// null sink drops it as well.
				if (plugin.binding != binding) return;
				EventChannel.EventSink sink = plugin.eventSink;
				if (sink != null) {
					sink.success(this.third);
				}
				break;
			}
			case 10: {
				TestToolHost host = (TestToolHost) this.first;
				String imageUrl = (String) this.second;
				ImageView img = (ImageView) this.third;
				try {
					URL url = new URL(imageUrl);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// Both timeouts are 10000 ms, and try-with-resources closes the stream whether
					// or not decoding succeeds.
					try (InputStream in = connection.getInputStream()) {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						// decodeStream returns null for data it cannot decode, and in that case
						// the view is left unchanged.
						if (bitmap != null) {
							Activity activity = host.activity;
							if (activity != null) {
								// The bitmap is set on the UI thread, and only when the host still
								// holds an activity.
								activity.runOnUiThread(new MultiActionRunnable(19, img, bitmap));
							}
						}
					}
				} catch (Throwable throwable) {
					// Any failure is logged and goes no further, including a bad URL, a timeout or
					// an I/O error.
					android.util.Log.w(host.tag, "Unable to load GroMore test-tool image", throwable);
				}
				break;
			}
			case 11: {
				com.sigmob.sdk.base.network.e_2.i((com.sigmob.sdk.base.network.e_2.a_2) this.first, (Exception) this.second, (File) this.third);
				break;
			}
			case 12: {
				com.sigmob.sdk.base.network.e_2.f((com.sigmob.sdk.base.network.e_2) this.first, (String) this.second, (com.sigmob.sdk.base.network.e_2.b) this.third);
				break;
			}
			case 13: {
				com.sigmob.sdk.base.views.c.a((com.sigmob.sdk.base.views.c) this.first, (Bitmap) this.second, (String) this.third);
				break;
			}
			case 14: {
				com.sigmob.sdk.mraid.a_2.c((com.sigmob.sdk.mraid.a_2) this.first, (String) this.second, (com.sigmob.sdk.mraid.c) this.third);
				break;
			}
			case 15: {
				com.sigmob.sdk.nativead.b.b((com.sigmob.sdk.nativead.b) this.first, (BidResponse) this.second, (Context) this.third);
				break;
			}
			case 16: {
				AdHost host = (AdHost) this.first;

				FlutterPlugin.FlutterPluginBinding binding = (FlutterPlugin.FlutterPluginBinding) this.second;
				// Same binding check as kind 9, but against the AdHost's binding and sink.
				if (host.binding != binding) return;
				EventChannel.EventSink sink = host.eventSink;
				if (sink != null) {
					sink.success(this.third);
				}
				break;
			}
			default: {
				// Kinds not listed above, including negative ones, land here and post a JSON body
				// built from the name and package fields plus two fixed values.
				AppConfig validator = (AppConfig) this.first;
				String name = (String) this.second;
				String packageName = (String) this.third;

				try {
					org.json.JSONObject body = new org.json.JSONObject();
					body.put("name", name);
					body.put("package", packageName);
					body.put("platform", "Android");
					body.put("product", "gmpro");

					Request request = new Request.Builder().url("https://api.activation.example/activation/report").post(okhttp3.RequestBody.create(body.toString(), AppConfig.JSON_MEDIA_TYPE)).build();

					// execute blocks the running thread until the response arrives, and the body
					// text then goes to handleResponse.
					Response response = validator.client.newCall(request).execute();
					validator.handleResponse(response.body().string());
				} catch (Exception e) {
					android.util.Log.e("FlutterAds", "Validation request failed", e);
					// Any failure only sets validationFailed and nothing is rethrown, whether it
					// is a network error, a JSON error or a missing body.
					validator.validationFailed = true;
				}
				break;
			}
		}
	}
}

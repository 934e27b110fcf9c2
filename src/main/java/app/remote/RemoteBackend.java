/*
 * Serializes a batch of stored events into one JSON array and posts it. It then maps the HTTP
 * outcome to the EventBackend codes that EventUploader acts on: a pause in ms after success, or a
 * transient, invalid-payload or fatal error.
 */
package app.remote;

import android.os.Build;
import android.util.Base64;

import app.backends.EventBackend;
import app.transport.TransportEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads batches as JSON to an HTTP endpoint. decorate adds the device metadata every event
 * carries before it is stored.
 */
public final class RemoteBackend implements EventBackend {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final OkHttpClient client;
    public final String endpoint;

    public RemoteBackend(OkHttpClient client, String endpoint) {
        this.client = client;
        this.endpoint = endpoint;
    }

    public TransportEvent decorate(TransportEvent event) {
        // The map is copied so the caller's event keeps its own metadata; the device keys
        // overwrite any same-named keys already present.
        HashMap<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("model", Build.MODEL);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        return new TransportEvent(event.transportName, event.eventMillis, event.payload, metadata);
    }

    @Override
    public long send(List<TransportEvent> batch) {
        JSONArray events = new JSONArray();
        try {
            for (TransportEvent event : batch) {
                JSONObject item = new JSONObject();
                item.put("transport", event.transportName);
                item.put("timestamp_ms", event.eventMillis);
                // The payload bytes go as one-line Base64 text, since a JSON string cannot hold
                // raw bytes.
                item.put("payload", Base64.encodeToString(event.payload, Base64.NO_WRAP));
                item.put("metadata", new JSONObject((Map) event.metadata));
                events.put(item);
            }
        } catch (JSONException e) {
            // An item that cannot be serialized fails the whole batch as an invalid payload before
            // any request is made.
            return INVALID_PAYLOAD;
        }
        Request request = new Request.Builder().url(endpoint).post(RequestBody.create(events.toString(), JSON)).build();
        // try-with-resources closes the response, and with it the connection, on every return
        // path.
        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            if (response.isSuccessful()) {
                // Retry-After (seconds) asks for a pause before the next upload.
                String retryAfter = response.header("Retry-After");
                // For example, Retry-After 30 gives 30000 ms. A missing header, or any value that
                // is not all digits, gives 0, meaning no pause.
                return retryAfter != null && retryAfter.matches("\\d+") ? Long.parseLong(retryAfter) * 1000 : 0;
            }
            // Rate limiting (429) and server errors keep the batch for a retry. 400 means the body
            // was refused, and any other failing status is fatal.
            if (code == 429 || code >= 500) {
                return TRANSIENT_ERROR;
            }
            return code == 400 ? INVALID_PAYLOAD : FATAL_ERROR;
        } catch (IOException e) {
            // A network failure, which has no status, is treated as transient.
            return TRANSIENT_ERROR;
        }
    }
}

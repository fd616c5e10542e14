/*
 * Carries a call's signaling over plain HTTP. join gets a client id, then a repeating poll fetches
 * this client's messages while send posts messages out, and leave ends both. Every request runs on
 * the one executor thread, so clientId is read and written only there. Results and failures cross
 * to the main looper through mainHandler.
 */
package sax.com.saxscreenmirroring.wrtc;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The room server's client. It joins a room, sends messages to the room's other client, asks for
 * its own every half second, and leaves. Requests run on a thread of their own, one at a time and
 * in order; the answers reach Events on the main thread.
 */
public class RoomClient {

    public interface Events {
        void onJoined();

        void onMessage(JSONObject message);

        void onError(String description);
    }

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String serverUrl;
    private final String roomId;
    private final Events events;
    /**
     * Null until join answers; once it is set, request adds it to each URL, and leave sends
     * nothing without it.
     */
    private String clientId;
    private ScheduledFuture<?> polling;

    public RoomClient(String serverUrl, String roomId, Events events) {
        this.serverUrl = serverUrl;
        this.roomId = roomId;
        this.events = events;
    }

    public void join() {
        executor.execute(() -> {
            try {
                // The whole body of the join answer is taken as this client's id.
                clientId = request("POST", "join", "");
                // Posted before polling starts, so onJoined reaches the main thread ahead of any
                // message.
                mainHandler.post(events::onJoined);
                // The first poll starts at once, and each later poll begins 500 ms after the
                // previous one ends, on the same thread, so polls queue with sends instead of
                // overlapping them.
                polling = executor.scheduleWithFixedDelay(this::poll, 0, 500, TimeUnit.MILLISECONDS);
            } catch (IOException e) {
                fail(e);
            }
        });
    }

    public void send(JSONObject message) {
        executor.execute(() -> {
            try {
                request("POST", "message", message.toString());
            } catch (IOException e) {
                fail(e);
            }
        });
    }

    /**
     * Leaves after the messages already sent; nothing is sent or asked for after it.
     */
    public void leave() {
        executor.execute(() -> {
            try {
                if (clientId != null) {
                    request("POST", "leave", "");
                }
            } catch (IOException e) {
                // Leaving anyway.
            }
        });
        // shutdown still runs tasks already queued, this leave included, but stops the repeating
        // poll and refuses new tasks, so send and join must not be called after leave.
        executor.shutdown();
    }

    private void poll() {
        try {
            String message = request("GET", "message", null);
            // A 204 comes back as null: no message is waiting, and the next poll tries again.
            if (message != null) {
                JSONObject json = new JSONObject(message);
                mainHandler.post(() -> events.onMessage(json));
            }
        } catch (IOException | JSONException e) {
            // Ends the repetition; false because the failing poll is the task running now.
            polling.cancel(false);
            fail(e);
        }
    }

    private void fail(Exception e) {
        // The text gets a prefix, e.g. "Room server: the room is full".
        mainHandler.post(() -> events.onError("Room server: " + e.getMessage()));
    }

    /**
     * Returns the answer's body, or null for 204 (no message).
     */
    private String request(String method, String action, String body) throws IOException {
        // With server S, room 123456 and client c1 this is "S/message/123456/c1"; before joining
        // it is "S/join/123456".
        String url = serverUrl + "/" + action + "/" + roomId + (clientId == null ? "" : "/" + clientId);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Five seconds to connect and five seconds per read, so a silent server ends in an
        // IOException instead of blocking the queue.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod(method);
        // GET polls send no body; POSTs always open the output, even with the empty body of join
        // and leave.
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        }
        // A 409 is reported as a full room; any other status except 200 and 204 fails with the
        // method, URL and status.
        if (status == HttpURLConnection.HTTP_CONFLICT) {
            throw new IOException("the room is full");
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException(method + " " + url + " answered " + status);
        }
        // \A matches only the start of the input, so the whole body is read as one token; an empty
        // body gives "".
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}

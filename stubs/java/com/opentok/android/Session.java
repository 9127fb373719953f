// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session with no server: connect() succeeds, publishing reports the stream as created, and the
 * remote side exists only through the static hooks deliverStream/deliverSignal. Every callback is
 * posted to the main looper, as the SDK does.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError exception);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {

        public Builder(Context context, String apiKey, String sessionId) {
        }

        public Session build() {
            return new Session();
        }
    }

    private static final List<Session> CONNECTED = new CopyOnWriteArrayList<>();
    private static final List<String> SENT_SIGNALS = new CopyOnWriteArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;
    private boolean open;

    private Session() {
    }

    /** The remote side (the teacher) starts publishing: every connected session receives the stream. */
    public static void deliverStream(Stream stream) {
        for (Session session : CONNECTED) {
            session.main.post(() -> {
                if (session.connection != null && session.sessionListener != null) {
                    session.sessionListener.onStreamReceived(session, stream);
                }
            });
        }
    }

    /** The remote side sends a signal to every connected session. */
    public static void deliverSignal(String type, String data) {
        Connection from = new Connection();
        for (Session session : CONNECTED) {
            session.main.post(() -> {
                if (session.connection != null && session.signalListener != null) {
                    session.signalListener.onSignalReceived(session, type, data, from);
                }
            });
        }
    }

    /** The signals sent so far, each as "type:data". */
    public static List<String> getSentSignals() {
        return new ArrayList<>(SENT_SIGNALS);
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void connect(String token) {
        open = true;
        main.post(() -> {
            if (!open) {
                return;
            }
            connection = new Connection();
            CONNECTED.add(this);
            if (sessionListener != null) {
                sessionListener.onConnected(this);
            }
        });
    }

    public void disconnect() {
        if (!open) {
            return;
        }
        open = false;
        connection = null;
        CONNECTED.remove(this);
        main.post(() -> {
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    public Connection getConnection() {
        return connection;
    }

    public void publish(PublisherKit publisher) {
        Stream stream = new Stream(publisher.publishVideo, Stream.StreamVideoType.StreamVideoTypeCamera);
        main.post(() -> {
            if (connection != null && publisher.publisherListener != null) {
                publisher.publisherListener.onStreamCreated(publisher, stream);
            }
        });
    }

    public void subscribe(SubscriberKit subscriber) {
    }

    public void sendSignal(String type, String data) {
        Log.d("Session", "signal " + type + ": " + data);
        SENT_SIGNALS.add(type + ":" + data);
    }
}

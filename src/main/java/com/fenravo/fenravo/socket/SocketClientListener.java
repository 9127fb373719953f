/*
 * Keeps one Socket.IO connection that registers the student with the server and reacts to pushed
 * messages. InitInstance lazily builds the shared instance, and its constructor attaches listeners
 * and connects. On connect, onOpen sends the student id, and each "message" event goes to
 * onMessage. onMessage updates Realm, sends local broadcasts to the call screen or contact-us
 * listeners, or opens an in-app message. closeSocket disconnects and clears the shared instance,
 * so the next InitInstance call builds a new connection.
 */
package com.fenravo.fenravo.socket;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.view.InAppMessageActivity;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.StudentApp;
import com.fenravo.fenravo.Utils.AccountPreference;

import io.realm.Realm;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.Polling;
import io.socket.engineio.client.transports.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SocketClientListener {
    /**
     * Shared instance. It is volatile so that the value stored by InitInstance is visible to
     * socket callback threads.
     */
    public static volatile SocketClientListener socketClient = null;
    public  Socket socket;
    /**
     * Set true on connect and on each received message. Set false on disconnect, Reconnect and
     * closeSocket.
     */
    public boolean isConnected =false;


    /**
     * synchronized stops two callers from each building a connection. If construction throws, the
     * exception is dropped, null is returned and the next call tries again.
     */
    public static synchronized SocketClientListener InitInstance() {
        if (socketClient == null) {
            try {
                socketClient = new SocketClientListener();
            } catch (Exception ignored) {
            }
        }

        return socketClient;
    }


    public SocketClientListener() {
        try {

            // Lists WebSocket first and polling second as the allowed transports.
            IO.Options options = IO.Options.builder()
                    .setTransports(new String[]{ WebSocket.NAME, Polling .NAME})
                    .build();

            socket = IO.socket(Constants.SOCKET_URL, options);

            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
               // Refers to the static socketClient rather than this, so it relies on InitInstance
               // having stored the instance before the connect event arrives.
               socketClient.isConnected=true;
               socketClient.onOpen();
                }

            }).on("message",args -> {
                isConnected = true;
                // Only the first argument is used, turned into text for JSON parsing.
                onMessage(args[0].toString());
            }).on("disconnect", args -> isConnected = false);


            // The listeners above are registered before connect() starts the connection, so the
            // first connect event has a handler.
            socket.connect();

        } catch (Exception e) {
            // A URL or option error is only logged, and socket then stays null.
            Timber.i("InitInstance: EVENT_DISCONNECT%s", e.getMessage());
        }
    }

    /**
     * Only resets the flag and leaves the socket as it is.
     */
    public void Reconnect() {
            isConnected = false;
    }

    /**
     * Registers the student by sending {"type":"Student","data":<user id>} on the "message"
     * channel. Nothing is sent when there is no user, the id is null or empty, or the id contains
     * "+". The flag ends up true in every case.
     */
    public void onOpen() {
        JSONObject message = new JSONObject();
        if (AccountPreference.getUser() != null) {
            try {
           String userId = AccountPreference.getUser().getId();
           if (userId==null){
               return;
           }else {
               if (userId.isEmpty() || userId.contains("+")){
                   return;
               }else {
                   message.put("type","Student");
                   message.put("data", AccountPreference.getUser().getId());
                   socketClient.socket.emit("message",message);
               }

               }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("webSocket", "onOpen: "+socketClient.socket );
        isConnected = true;
    }
    /**
     * Disconnects and then clears the shared instance, so InitInstance creates a fresh one. An
     * exception, such as one from a null socket, is logged and leaves socketClient set.
     */
    public static void closeSocket() {
        try {
            if (socketClient != null) {
                socketClient.socket.disconnect();

                socketClient.isConnected = false;
                socketClient = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("webSocket", "close socket exception: "+e.getMessage() );
        }
    }

    /**
     * Dispatches on the "type" field. A message without "type" or with an unknown type is ignored,
     * and malformed JSON is caught and logged.
     */
    public void onMessage(String message) {
        try {

            JSONObject res = new JSONObject(message);
            Timber.v("recived data "+res);
            // TeacherStatus: the "message" string is parsed as a User and inserted or updated in
            // the default Realm within one transaction.
            if (res.has("type") && res.getString("type").equals("TeacherStatus")) {
                String data = res.getString("message");
                User user = new Gson().fromJson(data, User.class);
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.insertOrUpdate(user);
                realm.commitTransaction();
                realm.close();
            }else if (res.has("type") && res.getString("type").equals("TeacherBlockedStudent")) {
                String data = res.getString("message");
                User user = new Gson().fromJson(data, User.class);
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // TeacherBlockedStudent: deletes every stored User whose id matches the parsed
                // user's id.
                realm.where(User.class).equalTo("id", user.getId()).findAll().deleteAllFromRealm();
                realm.commitTransaction();
                realm.close();
            }else if (res.has("type") && res.getString("type").equals("BalanceWithdraw")){

                // The call screen listens for the "TokBoxCallScreenActvity" action, and each
                // call-related type sets a different extra on that intent.
                Intent intent = new Intent("TokBoxCallScreenActvity");
                intent.putExtra("isBalanceWithdraw", true);
                LocalBroadcastManager.getInstance(StudentApp.getInstance().getApplicationContext())
                .sendBroadcast(intent);

            }else if (res.has("type") && res.getString("type").equals("CallInterrupt")){

                Intent intent = new Intent("TokBoxCallScreenActvity");
                // Expects "message" to be an object with an integer delayDuration, for example
                // {"message":{"delayDuration":5}}. Otherwise the JSONException skips the
                // broadcast.
                int delayDuration = res.getJSONObject("message").getInt("delayDuration");
                Log.e("DELAY_DURATION_MESSAGE",String.valueOf(delayDuration));
                intent.putExtra("delayDuration",delayDuration);
                LocalBroadcastManager.getInstance(StudentApp.getInstance().getApplicationContext())
                        .sendBroadcast(intent);

            }else if (res.has("type") && res.getString("type").equals("CallReconnect")){

                Intent intent = new Intent("TokBoxCallScreenActvity");
                intent.putExtra("isReconnected", true);

                LocalBroadcastManager.getInstance(StudentApp.getInstance().getApplicationContext())
                        .sendBroadcast(intent);

            }else if (res.has("type") && res.getString("type").equals("CancelledCall")) {

                Intent intent = new Intent("TokBoxCallScreenActvity");
                intent.putExtra("CancelledCall", true);
                LocalBroadcastManager.getInstance(StudentApp.getInstance().getApplicationContext())
                        .sendBroadcast(intent);


            }else if (res.has("type") && res.getString("type").equals("InAppMessage")){
                JSONObject msg = res.getJSONObject("message");
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                // Title, image and content are copied only when present.
                Intent intent = new Intent(StudentApp.getInstance().getApplicationContext(),InAppMessageActivity.class);
                if (msg.has("title"))
                intent.putExtra("title",msg.getString("title"));
                if (msg.has("image"))
                intent.putExtra("image",msg.getString("image"));
                if (msg.has("content"))
                intent.putExtra("content",msg.getString("content"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               StudentApp.getInstance().getApplicationContext().startActivity(intent);


            }else if (res.has("type") && res.getString("type").equals(BroadCastListeners.ContactUs.toString())){
                Intent intent = new Intent(BroadCastListeners.ContactUs.toString());
                intent.putExtra("data",res.getJSONObject("message").toString());
                LocalBroadcastManager.getInstance(StudentApp.getInstance()
                        .getApplicationContext())
                        .sendBroadcast(intent);


            }
        } catch (JSONException e) {
            Log.e("ExceptionMessage",e.toString());
            e.printStackTrace();
        }


    }

    /**
     * Names whose toString value serves as both the message type and the broadcast action.
     */
    public  enum BroadCastListeners {
        ContactUs
    }

}

// Stand-in for the Flutter embedding: no Flutter engine or Dart code runs, only the calls this app makes.
package io.flutter.plugin.common;

import android.util.Log;

/** No Dart side listens: calls are only logged. */
public class MethodChannel {

    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        Log.d("MethodChannel", name + "." + method + "(" + arguments + ")");
    }
}

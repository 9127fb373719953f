package com.fenravo.fenravo.Utils;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter engine of the Quran screen, cached under "my_engine_id" so FlutterActivity can
 * start from it, and the method channel to it. One instance per process.
 */
public class QuranInstance {

    public static final QuranInstance INSTANCE = new QuranInstance();

    private static final String ENGINE_ID = "my_engine_id";
    private static final String CHANNEL_NAME = "quran";

    private MethodChannel methodChannel;

    private QuranInstance() {
    }

    /**
     * Creates and caches the engine on the first call; later calls reuse it.
     */
    public void init(Context context) {
        if (FlutterEngineCache.getInstance().contains(ENGINE_ID))
            return;
        FlutterEngine flutterEngine = new FlutterEngine(context.getApplicationContext());
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
    }

    /**
     * Null until init has run.
     */
    public MethodChannel getMethodChannel() {
        return methodChannel;
    }

    /**
     * Tells the Quran screen the account has signed out.
     */
    public void logout() {
        if (methodChannel != null)
            methodChannel.invokeMethod("logout", null);
    }
}

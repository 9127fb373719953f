// Stand-in for the Flutter embedding: no Flutter engine or Dart code runs, only the calls this app makes.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Shows an empty screen in place of the Flutter UI; back closes it. */
public class FlutterActivity extends Activity {

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId);
    }

    public static class CachedEngineIntentBuilder {

        private final String cachedEngineId;

        CachedEngineIntentBuilder(String cachedEngineId) {
            this.cachedEngineId = cachedEngineId;
        }

        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class).putExtra("cached_engine_id", cachedEngineId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}

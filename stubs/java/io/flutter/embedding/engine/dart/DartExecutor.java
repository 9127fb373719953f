// Stand-in for the Flutter embedding: no Flutter engine or Dart code runs, only the calls this app makes.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    public static class DartEntrypoint {

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    /** There is no Dart code to run. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }
}

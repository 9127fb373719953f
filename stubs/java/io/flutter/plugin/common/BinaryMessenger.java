// Stand-in for the Flutter embedding: no Flutter engine or Dart code runs, only the calls this app makes.
package io.flutter.plugin.common;

/** The link to Dart code that MethodChannels talk over. */
public interface BinaryMessenger {
}

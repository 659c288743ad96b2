// Stand-in for React Native's bridge (the host program): only what this project calls.
package com.facebook.react.bridge;

public interface WritableMap {
  void putString(String key, String value);
  void putInt(String key, int value);
  void putBoolean(String key, boolean value);
  boolean hasKey(String key);
  String getString(String key);
  int getInt(String key);
  boolean getBoolean(String key);
}

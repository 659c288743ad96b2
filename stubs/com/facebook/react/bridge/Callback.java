// Stand-in for React Native's bridge (the host program): only what this project calls.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}

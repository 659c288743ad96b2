// Stand-in for React Native's bridge (the host program): only what this project calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** The JavaScript side's event emitter. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}

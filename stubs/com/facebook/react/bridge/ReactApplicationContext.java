// Stand-in for React Native's bridge (the host program): only what this project calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/** The app's Context, plus the JavaScript side that the host hands in. */
public class ReactApplicationContext extends ContextWrapper {
  private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void setEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    this.eventEmitter = eventEmitter;
  }

  /**
   * Returns the set emitter, cast; React Native fetches the JavaScript module from its bridge.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(eventEmitter);
  }
}

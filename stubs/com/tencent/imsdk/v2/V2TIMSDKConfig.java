// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
  private int logLevel;

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }
}

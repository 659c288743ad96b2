// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
  public void onConnecting() {}
  public void onConnectSuccess() {}
  public void onConnectFailed(int code, String error) {}
}

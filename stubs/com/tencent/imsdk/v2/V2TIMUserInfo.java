// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
  private final String userID;
  private String nickName = "";
  private String faceUrl = "";

  V2TIMUserInfo(String userID) {
    this.userID = userID;
  }

  public String getUserID() { return userID; }
  public String getNickName() { return nickName; }
  public String getFaceUrl() { return faceUrl; }
}

// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

/** A user's profile on the server; nothing here sets it, so it keeps "" and 0. */
public class V2TIMUserFullInfo extends V2TIMUserInfo {
  private int role;
  private int level;

  V2TIMUserFullInfo(String userID) {
    super(userID);
  }

  public int getRole() { return role; }
  public int getLevel() { return level; }
}

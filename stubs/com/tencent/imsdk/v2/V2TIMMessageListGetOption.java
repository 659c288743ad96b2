// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
  private int getType;
  private int count;
  private String userID;
  private V2TIMMessage lastMsg;

  public int getGetType() { return getType; }
  public void setGetType(int getType) { this.getType = getType; }
  public int getCount() { return count; }
  public void setCount(int count) { this.count = count; }
  public String getUserID() { return userID; }
  public void setUserID(String userID) { this.userID = userID; }
  public V2TIMMessage getLastMsg() { return lastMsg; }
  public void setLastMsg(V2TIMMessage lastMsg) { this.lastMsg = lastMsg; }
}

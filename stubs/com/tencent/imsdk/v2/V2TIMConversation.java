// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** One user's C2C conversation with another, as the server keeps it. */
public class V2TIMConversation {
  private static final int V2TIM_C2C = 1;
  private final String userID;
  final List<V2TIMMessage> messages = new ArrayList<>();
  int unreadCount;

  V2TIMConversation(String userID) {
    this.userID = userID;
  }

  public String getConversationID() { return "c2c_" + userID; }
  public int getType() { return V2TIM_C2C; }
  public String getUserID() { return userID; }
  public String getFaceUrl() { return CloudServer.profile(userID).getFaceUrl(); }
  public int getUnreadCount() { return unreadCount; }
  public V2TIMMessage getLastMessage() { return messages.get(messages.size() - 1); }

  public String getShowName() {
    // Skips the friend remark that the SDK shows ahead of the nickname.
    String nickName = CloudServer.profile(userID).getNickName();
    return nickName.isEmpty() ? userID : nickName;
  }
}

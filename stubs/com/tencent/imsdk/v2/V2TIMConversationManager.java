// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class V2TIMConversationManager {

  /** The logged-in user's conversations, latest message first, from index nextSeq, at most count. */
  public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    List<V2TIMConversation> all = new ArrayList<>(CloudServer.conversationsOf(CloudServer.loginUser).values());
    all.sort(Comparator.comparingLong((V2TIMConversation c) -> c.getLastMessage().seq).reversed());
    // nextSeq is used as a list index here, and the result carries no next cursor or end flag,
    // unlike the SDK's paging.
    int from = (int) Math.min(nextSeq, all.size());
    callback.onSuccess(new V2TIMConversationResult(new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)))));
  }

  /** Removes the conversation and its messages for the logged-in user alone. */
  public void deleteConversation(String conversationID, V2TIMCallback callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    if (!conversationID.startsWith("c2c_")
        || CloudServer.conversationsOf(CloudServer.loginUser).remove(conversationID.substring(4)) == null) {
      callback.onError(CloudServer.ERR_INVALID_PARAMETERS, "no conversation " + conversationID);
      return;
    }
    callback.onSuccess();
  }
}

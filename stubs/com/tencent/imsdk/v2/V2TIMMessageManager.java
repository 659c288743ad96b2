// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageManager {

  public V2TIMMessage createTextMessage(String text) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
  }

  public V2TIMMessage createCustomMessage(byte[] data) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
  }

  public V2TIMMessage createImageMessage(String imagePath) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
  }

  public V2TIMMessage createSoundMessage(String soundPath, int duration) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, new V2TIMSoundElem(soundPath, duration));
  }

  /** Only C2C: groupID, priority, onlineUserOnly and the push info change nothing here. */
  public void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
      boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
    CloudServer.send(message, receiver, callback, callback);
  }

  public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    CloudServer.advancedListeners.addIfAbsent(listener);
  }

  public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    CloudServer.advancedListeners.remove(listener);
  }

  /** Newest first, at most count, older than lastMsg when one is given. */
  public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
      V2TIMValueCallback<List<V2TIMMessage>> callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    callback.onSuccess(CloudServer.history(userID, count, lastMsg, true));
  }

  /** Get types 1 and 3 read older messages, newest first; 2 and 4 newer ones, oldest first. */
  public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    // Cloud (1, 2) and local (3, 4) get types read the same store here, whereas the SDK reads the
    // server for one pair and the device's local store for the other.
    boolean older = option.getGetType() == 1 || option.getGetType() == 3;
    callback.onSuccess(CloudServer.history(option.getUserID(), option.getCount(), option.getLastMsg(), older));
  }

  public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    V2TIMConversation conversation = CloudServer.conversationsOf(CloudServer.loginUser).get(userID);
    if (conversation != null) conversation.unreadCount = 0;
    callback.onSuccess();
  }
}

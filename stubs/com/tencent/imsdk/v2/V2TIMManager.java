// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
  private static final int V2TIM_STATUS_LOGINED = 1;
  private static final int V2TIM_STATUS_LOGOUT = 3;
  private static final V2TIMManager instance = new V2TIMManager();
  private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
  private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();

  public static V2TIMManager getInstance() { return instance; }
  public static V2TIMMessageManager getMessageManager() { return messageManager; }
  public static V2TIMConversationManager getConversationManager() { return conversationManager; }

  public boolean initSDK(Application application, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
    if (sdkAppID <= 0) return false;
    CloudServer.initialized = true;
    // Both events fire at once, inside this call, whereas the SDK connects in the background,
    // calls the listener later and may report a failed connection.
    listener.onConnecting();
    listener.onConnectSuccess();
    return true;
  }

  /** The sign-in service is not rebuilt: any non-empty userSig passes. */
  public void login(String userID, String userSig, V2TIMCallback callback) {
    if (!CloudServer.initialized) {
      callback.onError(CloudServer.ERR_SDK_NOT_INITIALIZED, "initSDK first");
    } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
      callback.onError(CloudServer.ERR_INVALID_PARAMETERS, "userID and userSig are required");
    } else {
      CloudServer.login(userID);
      callback.onSuccess();
    }
  }

  public void logout(V2TIMCallback callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    CloudServer.loginUser = null;
    callback.onSuccess();
  }

  public int getLoginStatus() {
    // Never gives the logging-in status (2) that the SDK reports while a login is under way.
    return CloudServer.loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
  }

  public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
    CloudServer.send(messageManager.createTextMessage(text), userID, null, callback);
  }

  public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
    CloudServer.simpleListeners.addIfAbsent(listener);
  }

  public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
    if (CloudServer.refuseLoggedOut(callback::onError)) return;
    if (userIDList.isEmpty() || userIDList.stream().anyMatch(TextUtils::isEmpty)) {
      callback.onError(CloudServer.ERR_INVALID_PARAMETERS, "userIDList is empty or holds an empty ID");
      return;
    }
    List<V2TIMUserFullInfo> profiles = new ArrayList<>();
    for (String userID : userIDList) {
      V2TIMUserFullInfo profile = CloudServer.users.get(userID);
      if (profile != null) profiles.add(profile);
    }
    callback.onSuccess(profiles);
  }
}

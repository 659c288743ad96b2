// Stand-in for Tencent's IM cloud server, which can't be had here: an in-memory server shared by
// the process, which the SDK stand-in in this folder calls; every call answers at once, on the
// caller's thread. Error codes and descriptions are its own.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

final class CloudServer {
  static final int ERR_INVALID_PARAMETERS = 6017;
  static final int ERR_IO = 6022;
  static final int ERR_SDK_NOT_INITIALIZED = 6013;
  static final int ERR_SDK_NOT_LOGGED_IN = 6014;
  private static final int UPLOAD_CHUNK = 1024;

  static boolean initialized;
  /** The user logged in on this device, or null. */
  static String loginUser;
  /** Users known to the server, by ID. */
  static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
  /** Each user's conversations, by the other user's ID. */
  private static final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
  /** Uploaded files, by uuid. */
  private static final Map<String, byte[]> files = new HashMap<>();
  static final CopyOnWriteArrayList<V2TIMAdvancedMsgListener> advancedListeners = new CopyOnWriteArrayList<>();
  static final CopyOnWriteArrayList<V2TIMSimpleMsgListener> simpleListeners = new CopyOnWriteArrayList<>();
  private static long lastSeq;

  private CloudServer() {}

  static void login(String userID) {
    loginUser = userID;
    users.putIfAbsent(userID, new V2TIMUserFullInfo(userID));
  }

  static V2TIMUserFullInfo profile(String userID) {
    V2TIMUserFullInfo profile = users.get(userID);
    return profile != null ? profile : new V2TIMUserFullInfo(userID);
  }

  static Map<String, V2TIMConversation> conversationsOf(String userID) {
    return conversations.computeIfAbsent(userID, k -> new LinkedHashMap<>());
  }

  /** Hands onError the not-logged-in error and returns true when nobody is logged in. */
  static boolean refuseLoggedOut(BiConsumer<Integer, String> onError) {
    if (loginUser != null) return false;
    onError.accept(ERR_SDK_NOT_LOGGED_IN, "not logged in");
    return true;
  }

  /** Uploads the message's file, if it has one, then stores the message for both users. */
  static void send(V2TIMMessage message, String receiver, V2TIMSendCallback<V2TIMMessage> progress,
      V2TIMValueCallback<V2TIMMessage> callback) {
    if (refuseLoggedOut(callback::onError)) return;
    if (TextUtils.isEmpty(receiver)) {
      callback.onError(ERR_INVALID_PARAMETERS, "receiver is empty");
      return;
    }
    if (message.elem != null && message.elem.path != null) {
      byte[] bytes;
      try {
        bytes = Files.readAllBytes(new File(message.elem.path).toPath());
      } catch (IOException e) {
        callback.onError(ERR_IO, "cannot read " + message.elem.path);
        return;
      }
      int uploaded = 0;
      do {
        uploaded = Math.min(bytes.length, uploaded + UPLOAD_CHUNK);
        if (progress != null) progress.onProgress(bytes.length == 0 ? 100 : (int) (100L * uploaded / bytes.length));
      } while (uploaded < bytes.length);
      String uuid = UUID.randomUUID().toString();
      files.put(uuid, bytes);
      message.elem.uploaded(uuid);
    }
    message.msgID = UUID.randomUUID().toString();
    message.sender = loginUser;
    message.receiver = receiver;
    message.timestamp = System.currentTimeMillis() / 1000;
    message.seq = ++lastSeq;
    conversationsOf(loginUser).computeIfAbsent(receiver, V2TIMConversation::new).messages.add(message);
    V2TIMConversation received = conversationsOf(receiver).computeIfAbsent(loginUser, V2TIMConversation::new);
    boolean toSelf = receiver.equals(loginUser);
    if (!toSelf) received.messages.add(message);
    received.unreadCount++;
    // Only messages a user sends to themselves reach the listeners here, since one user is logged
    // in per process, where Tencent's IM service delivers new messages to the receiver's own
    // logged-in clients.
    if (toSelf) deliver(message);
    callback.onSuccess(message);
  }

  private static void deliver(V2TIMMessage message) {
    for (V2TIMAdvancedMsgListener listener : advancedListeners) listener.onRecvNewMessage(message);
    V2TIMUserInfo sender = profile(message.sender);
    for (V2TIMSimpleMsgListener listener : simpleListeners) {
      if (message.getTextElem() != null) {
        listener.onRecvC2CTextMessage(message.msgID, sender, message.getTextElem().getText());
      } else if (message.getCustomElem() != null) {
        listener.onRecvC2CCustomMessage(message.msgID, sender, message.getCustomElem().getData());
      }
    }
  }

  /**
   * The logged-in user's messages with userID, at most count: older than lastMsg and newest first,
   * or newer and oldest first. A lastMsg that was never sent bounds nothing.
   */
  static List<V2TIMMessage> history(String userID, int count, V2TIMMessage lastMsg, boolean older) {
    V2TIMConversation conversation = conversationsOf(loginUser).get(userID);
    List<V2TIMMessage> result = new ArrayList<>();
    if (conversation == null) return result;
    List<V2TIMMessage> messages = new ArrayList<>(conversation.messages);
    if (older) Collections.reverse(messages);
    boolean bounded = lastMsg != null && lastMsg.msgID != null;
    for (V2TIMMessage message : messages) {
      if (result.size() >= count) break;
      if (!bounded || (older ? message.seq < lastMsg.seq : message.seq > lastMsg.seq)) result.add(message);
    }
    return result;
  }

  static void download(String uuid, String path, V2TIMDownloadCallback callback) {
    byte[] bytes = files.get(uuid);
    if (bytes == null) {
      callback.onError(ERR_INVALID_PARAMETERS, "no file " + uuid);
      return;
    }
    try {
      Files.write(new File(path).toPath(), bytes);
    } catch (IOException e) {
      callback.onError(ERR_IO, "cannot write " + path);
      return;
    }
    callback.onSuccess();
  }
}

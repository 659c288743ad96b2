// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

/** A C2C message as the user logged in on this device sees it. */
public class V2TIMMessage {
  public static final int V2TIM_ELEM_TYPE_NONE = 0;
  public static final int V2TIM_ELEM_TYPE_TEXT = 1;
  public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
  public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
  public static final int V2TIM_ELEM_TYPE_SOUND = 4;
  private static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;

  final int elemType;
  final V2TIMElem elem;
  // Set by the server when the message is sent.
  String msgID;
  String sender;
  String receiver;
  long timestamp;
  long seq;

  public V2TIMMessage() {
    this(V2TIM_ELEM_TYPE_NONE, null);
  }

  V2TIMMessage(int elemType, V2TIMElem elem) {
    this.elemType = elemType;
    this.elem = elem;
  }

  public String getMsgID() { return msgID; }
  public String getSender() { return sender; }
  public long getTimestamp() { return timestamp; }
  /**
   * Always reports sent successfully, even before sending, whereas the SDK also reports sending,
   * failed and other states.
   */
  public int getStatus() { return V2TIM_MSG_STATUS_SEND_SUCC; }
  public int getElemType() { return elemType; }
  /**
   * Always empty, whereas the SDK gives the remark the logged-in user set for the sender.
   */
  public String getFriendRemark() { return ""; }
  public String getNickName() { return CloudServer.profile(sender).getNickName(); }
  public String getFaceUrl() { return CloudServer.profile(sender).getFaceUrl(); }

  public boolean isSelf() {
    return sender != null && sender.equals(CloudServer.loginUser);
  }

  /** The other party of the C2C conversation. */
  public String getUserID() {
    return isSelf() ? receiver : sender;
  }

  public V2TIMTextElem getTextElem() { return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null; }
  public V2TIMCustomElem getCustomElem() { return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null; }
  public V2TIMImageElem getImageElem() { return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null; }
  public V2TIMSoundElem getSoundElem() { return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null; }
}

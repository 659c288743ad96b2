/*
 * Bridges a React Native app to the V2TIM messaging SDK. JavaScript calls the @ReactMethod entry
 * points to initialise, log in and out, send text, sound and image messages, and read history,
 * conversations and user profiles. Each entry point answers through one Callback invocation with a
 * map or an array. Incoming messages flow the other way: the shared advanced listener turns them
 * into events through sendEvent, and native diagnostics reach JavaScript as sdkLog events through
 * log. Media that is received or listed is downloaded into the app's external files directory
 * under the element's UUID, and myHoneyCall_resolveDownloadPath keeps each target inside that
 * directory.
 */
package cn.jalmeno.xlight;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactlibrary.utils.FileUtils;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with React Native under the name returned by getName. reactContext is used to emit
 * events, and context supplies the external files directory for media copies and downloads.
 */
public class MyHoneyCallIMNativeModule extends ReactContextBaseJavaModule {

  /**
   * Logcat tag, used here only for sound download progress.
   */
  private static final String TAG = "MyIMNativeModule";
  /**
   * Event names that JavaScript listeners must match exactly. Several values differ from their
   * constant names: OnRecvC2CTextMessageEvent emits onRecvC2CTextMessage, and ImUpImgProgressEvent
   * emits onImUploadImgProgress.
   */
  private static final String LogEvent = "sdkLog";
  private static final String OnRecvNewMessage= "onRecvNewMessage";
  private static final String OnRecvTextMessage= "onRecvTextMessage";
  private static final String OnRecvC2CCustomMessage= "onRecvC2CCustomMessage";
  private static final String OnRecvCustomMessage= "onRecvCustomMessage";
  private static final String OnRecvC2CReadReceipt = "onRecvC2CReadReceipt";
  public static final String onNotificationClicked = "onNotificationClicked";

  private static final String OnRecvSoundMessage = "onRecvSoundMessage";
  private static final String OnRecvImageMessage = "onRecvImageMessage";
  private static final String OnRecvC2CTextMessageEvent= "onRecvC2CTextMessage";
  private static final String ImUpImgProgressEvent= "onImUploadImgProgress";


  private ReactApplicationContext reactContext;

  /**
   * Application context taken from reactContext. It is used for getExternalFilesDir in sends and
   * downloads, and is logged during init.
   */
  private Context context;

  public MyHoneyCallIMNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.context = this.reactContext.getApplicationContext();
  }


  /**
   * Emits to every JavaScript listener of eventName through the RCTDeviceEventEmitter, and params
   * may be null. Every native-to-JS event in this module, including log lines and incoming
   * messages, goes out through here.
   */
  public void sendEvent(String eventName, @Nullable WritableMap params) {
    this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  /**
   * Sends a diagnostic line to JavaScript as an sdkLog event tagged nativelog rather than writing
   * it to Logcat, so it is only visible where JS subscribes to sdkLog.
   */
  public void log(String msg){
    WritableMap params = new WritableNativeMap();
    params.putString("type", "nativelog");
    params.putString("value", msg);
    sendEvent(LogEvent, params);
  }

  /**
   * Reports image upload progress. The percentage goes under the key finished, and the source URI
   * lets JS tell which pending image the report belongs to.
   */
  public void onImUploadImgProgress(int progress, String imgUri){
    WritableMap params = new WritableNativeMap();
    params.putInt("finished" , progress);
    params.putString("imgUri" , imgUri);
    sendEvent(ImUpImgProgressEvent, params);
  }

  @ReactMethod
  public void myHoneyCall_getLoginStatus(Callback callback) {
    int loginStatus = V2TIMManager.getInstance().getLoginStatus();
    WritableMap params = new WritableNativeMap();
    params.putInt("status", loginStatus);
    callback.invoke(params);
  }

  @ReactMethod
  public void myHoneyCall_initIM(int sdkAppId) {

    V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
    v2TIMSDKConfig.setLogLevel(4);
    log("initIM ...  ");
    log(this.getReactApplicationContext().toString());
    log(this.reactContext.toString());
    log(this.context.toString());
    boolean result = V2TIMManager.getInstance().initSDK(
        (Application)this.reactContext.getApplicationContext(), sdkAppId, v2TIMSDKConfig,
        new V2TIMSDKListener() {
          @Override
          public void onConnecting() {
            log("onConnecting ...  ");
            // The log call runs both before and after the super call, so each connecting notice
            // produces two identical sdkLog events.
            super.onConnecting();
            log("onConnecting ...  ");
          }

          @Override
          public void onConnectSuccess() {
            log("connect Success ...  ");
          }

          @Override
          public void onConnectFailed(int code, String error) {
            log("connect Failed ...  ");
          }
        });
    if(result == true ){
      log("init success");
    }else {
      log("init failed");
      log(this.context.toString());
    }
  }

  @ReactMethod
  public void myHoneyCall_logoutIM(Callback callback) {

    V2TIMManager.getInstance().logout(new V2TIMCallback() {
      @Override
      public void onSuccess() {
        // The advanced listener is detached before the callback fires, so no new-message events
        // follow the logout reply. After a failed logout the listener stays attached.
        myHoneyCall_removeAdvancedMsgListener();
        WritableMap params = new WritableNativeMap();
        params.putBoolean("succeed", true);
        callback.invoke(params);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putBoolean("succeed", false);
        params.putInt("code", code);
        params.putString("message", desc);
        callback.invoke(params);
      }
    });

  }

  @ReactMethod
  public void myHoneyCall_loginIM(int sdkAppID, String user, String sig, Callback callback) {
    V2TIMManager.getInstance().login(user, sig, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        WritableMap params = new WritableNativeMap();
        params.putBoolean("succeed", true);
        callback.invoke(params);

        // The advanced listener is attached only after a successful login, and only then do
        // incoming messages start producing onRecv* events.
        myHoneyCall_addAdvancedMsgListener();

      }

      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putBoolean("succeed", false);
        params.putInt("code", code);
        params.putString("message", desc);
        callback.invoke(params);
      }
    });
  }

  @ReactMethod
  public void myHoneyCall_sendC2CTextMessage(String userId, String text, Callback callback) {
    // The SDK takes the text first and the receiver second, the reverse of this method's
    // parameters. The reply uses the {result: success|error, msg, code} shape shared with the
    // other send, delete and mark-read calls.
    V2TIMManager.getInstance().sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
      @Override
      public void onSuccess(V2TIMMessage v2TIMMessage) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "success");
        callback.invoke(params);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });
  }

  /**
   * Emptiness checks that accept null: null counts as empty, so isNotEmpty(null) is false. The
   * Collection or Map overload is chosen by the argument's static type.
   */
  public boolean HoneyCallhwhw_isEmpty(Collection<?> coll) {
    return coll == null || coll.isEmpty();
  }
  public boolean HoneyCallhwhw_isNotEmpty(Map<?, ?> coll) {
    return !HoneyCallhwhw_isEmpty(coll);
  }

  public boolean HoneyCallhwhw_isEmpty(Map<?, ?> coll) {
    return coll == null || coll.isEmpty();
  }

  public boolean HoneyCallhwhw_isNotEmpty(Collection<?> coll) {
    return !HoneyCallhwhw_isEmpty(coll);
  }


  /**
   * Registers a new anonymous simple-message listener, separate from timAdvancedMsgListener. Each
   * one-to-one text or custom message is packed as a JSON string under value, with a type tag.
   * Group text and custom messages reach only the superclass and emit nothing.
   */
  public void myHoneyCall_addSimpleMsgListener(){
    V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
      @Override
      public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo v2TIMUserInfo, String text) {
        super.onRecvC2CTextMessage(msgID, v2TIMUserInfo, text);
        WritableMap params = new WritableNativeMap();
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("userID", v2TIMUserInfo.getUserID());
          jsonObject.put("nickname", v2TIMUserInfo.getNickName());
          jsonObject.put("text", text);
          params.putString("type" , "onRecvC2CTextMessage");
          params.putString("value" , jsonObject.toString());
          sendEvent(OnRecvC2CTextMessageEvent, params);
        } catch (JSONException e) {
          log(e.toString());
          e.printStackTrace();
        }
      }

      @Override
      public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo v2TIMUserInfo, byte[] bytes) {
        super.onRecvC2CCustomMessage(msgID, v2TIMUserInfo, bytes);
        WritableMap params = new WritableNativeMap();
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("userID", v2TIMUserInfo.getUserID());
          jsonObject.put("nickname", v2TIMUserInfo.getNickName());
          // The custom payload bytes are decoded with the platform default charset and carried in
          // the text field.
          jsonObject.put("text", new String(bytes));
          params.putString("type" , "onRecvC2CCustomMessage");
          params.putString("value" , jsonObject.toString());
          sendEvent(OnRecvC2CCustomMessage, params);
        } catch (JSONException e) {
          log(e.toString());
          e.printStackTrace();
        }
      }

      @Override
      public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, String text) {
        super.onRecvGroupTextMessage(msgID, groupID, v2TIMGroupMemberInfo, text);
      }

      @Override
      public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, byte[] bytes) {
        super.onRecvGroupCustomMessage(msgID, groupID, v2TIMGroupMemberInfo, bytes);
      }
    });
  }

  /**
   * Held in a field so that addAdvancedMsgListener and removeAdvancedMsgListener both pass the
   * same object. Removal is therefore given exactly the instance that login registered.
   */
  V2TIMAdvancedMsgListener timAdvancedMsgListener = new V2TIMAdvancedMsgListener() {
    // 收到 C2C 消息已读回执
    @Override
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
      // Read receipts and revocations are handed only to the superclass, and no JS event is
      // emitted for them.
      super.onRecvC2CReadReceipt(receiptList);
    }
    // 消息被撤回
    @Override
    public void onRecvMessageRevoked(String msgID) {
      super.onRecvMessageRevoked(msgID);
    }

    @Override
    public void onRecvNewMessage(V2TIMMessage message) {

      // Fields shared by every element type are filled first. The switch then adds type and
      // payload and chooses the event name. Elements other than text, custom, image and sound emit
      // nothing.
      WritableMap params = new WritableNativeMap();
      params.putString("userID", message.getUserID());
      params.putString("nickname", message.getNickName());
      params.putString("faceUrl", message.getFaceUrl());
      // The long timestamp is narrowed to int, because the bridge map is given an int here.
      params.putInt("timestamp", (int) message.getTimestamp());

      switch (message.getElemType()){
        case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:{
          // Text content also goes to Logcat, tagged with the onRecvNewMessage string.
          Log.d(OnRecvNewMessage, "content: " + message.getTextElem().getText());
          params.putString("type" , "text");
          params.putString("content", message.getTextElem().getText());
          sendEvent(OnRecvTextMessage, params);
          break;
        }
        case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:{
          params.putString("type" , "custom");
          // Custom data bytes are decoded with the platform default charset into content.
          params.putString("content", new String( message.getCustomElem().getData()));
          sendEvent(OnRecvCustomMessage, params);
          break;
        }
        case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:{
          List<V2TIMImageElem.V2TIMImage> imageList = message.getImageElem().getImageList();
          // only the first image is downloaded
          for (V2TIMImageElem.V2TIMImage v2TIMImage: imageList) {
            String uuid =  v2TIMImage.getUUID();
            // A null path means the UUID resolved outside the external files directory, or
            // resolving failed. The event is then sent at once with an empty uri, and the break
            // leaves the for loop.
            String imagePath = myHoneyCall_resolveDownloadPath(uuid);
            if (imagePath == null) {
              params.putString("type", "image");
              params.putString("uri", "");
              sendEvent(OnRecvImageMessage, params);
              break;
            }
            // The download runs asynchronously and the event is sent from its callback, after
            // onRecvNewMessage has already returned. The captured params map is completed there:
            // the local path on success, or an empty uri on error.
            v2TIMImage.downloadImage(imagePath, new V2TIMDownloadCallback() {
              @Override
              public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {}
              @Override
              public void onSuccess() {
                log("图片下载完成");
                params.putString("type", "image");
                params.putString("uri", imagePath);
                sendEvent(OnRecvImageMessage, params);
              }

              @Override
              public void onError(int code, String desc) {
                log("图片下载失败: " + code + " " + desc);
                params.putString("type", "image");
                params.putString("uri", "");
                sendEvent(OnRecvImageMessage, params);
              }
            });

            break;
          }

          break;
        }

        case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:{
          // Sound follows the same pattern as images: the file is saved under the element UUID and
          // the event waits for the download. Duration is read only on success; a null path or a
          // failed download sends uri "" and duration 0.
          params.putString("type" , "sound");

          V2TIMSoundElem v2TIMSoundElem = message.getSoundElem();
          String uuid = v2TIMSoundElem.getUUID();
          String soundPath = myHoneyCall_resolveDownloadPath(uuid);
          if (soundPath == null) {
            params.putString("uri", "");
            params.putInt("duration", 0);
            sendEvent(OnRecvSoundMessage, params);
            break;
          }
          v2TIMSoundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
              // Progress goes only to Logcat, not to JS.
              Log.d(TAG, progressInfo.toString());
            }
            @Override
            public void onSuccess() {

              params.putString("uri", soundPath);
              params.putInt("duration", v2TIMSoundElem.getDuration());
              sendEvent(OnRecvSoundMessage, params);
            }

            @Override
            public void onError(int code, String desc) {
              log("音频下载失败: " + code + " " + desc);
              params.putString("uri", "");
              params.putInt("duration", 0);
              sendEvent(OnRecvSoundMessage, params);
            }
          });


          break;
        }
      }

    }
  };


  /**
   * Builds externalFilesDir/name and returns it only if its canonical form stays under the
   * canonical directory. For example, "a1b2" gives .../files/a1b2, which is returned. "../x"
   * canonicalises to the parent's x, fails the prefix test and yields null. An IOException is
   * logged and also yields null. The string returned is the non-canonical path.
   */
  private String myHoneyCall_resolveDownloadPath(String name) {
    File base = context.getExternalFilesDir(null);
    String path = base.getAbsolutePath() + File.separator + name;
    try {
      // Appending the separator stops a sibling directory such as files2 from passing the prefix
      // test for files.
      String basePath = base.getCanonicalPath() + File.separator;
      if (new File(path).getCanonicalPath().startsWith(basePath)) {
        return path;
      }
    } catch (IOException e) {
      log(e.toString());
    }
    return null;
  }

  /**
   * Called after a successful login, with the shared listener field.
   */
  public void myHoneyCall_addAdvancedMsgListener(){
    V2TIMManager.getMessageManager().addAdvancedMsgListener(timAdvancedMsgListener);
  }

  /**
   * Called after a successful logout, removing the instance that login added.
   */
  public void myHoneyCall_removeAdvancedMsgListener(){
    V2TIMManager.getMessageManager().removeAdvancedMsgListener(timAdvancedMsgListener);
  }

  @ReactMethod
  public void myHoneyCall_sendTextMessage(String userId, String text,  boolean isMeme, Callback callback){

    V2TIMMessage v2TIMTextMessage =   V2TIMManager.getMessageManager().createTextMessage(text);
    V2TIMOfflinePushInfo offlinePushInfo = new V2TIMOfflinePushInfo();
    offlinePushInfo.setDesc(isMeme ? "[Sticker]" : text);
    // Sent to userId with an empty group ID, priority argument 1 and onlineUserOnly false. Upload
    // progress is ignored.
    V2TIMManager.getMessageManager().sendMessage(v2TIMTextMessage, userId, "", 1,false,offlinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }

      @Override
      public void onSuccess(V2TIMMessage v2TIMMessage) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "success");
        callback.invoke(params);
      }

      @Override
      public void onProgress(int progress) {
      }
    });
  }

  @ReactMethod
  public void myHoneyCall_sendSoundMessage(String id, String uri , int duration, Callback callback) {

    String stringFileName = myHoneyCall_getFileName(Uri.parse(uri));

    File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + stringFileName);
    FileUtils.copy(context, Uri.parse(uri), file);
    String soundPath = file.getAbsolutePath();
    log(soundPath);

    V2TIMMessage v2TIMSoundMessage =   V2TIMManager.getMessageManager().createSoundMessage(soundPath, duration);
    V2TIMOfflinePushInfo offlinePushInfo = new V2TIMOfflinePushInfo();
    offlinePushInfo.setDesc("[Audio]");
    // Sent with a null group ID and priority argument 0, and the push text is [Audio]. Progress
    // callbacks are ignored.
    V2TIMManager.getMessageManager().sendMessage(v2TIMSoundMessage,
      id,
      null,
      0,
      false,
      offlinePushInfo,
      new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
      @Override
      public void onSuccess(V2TIMMessage v2TIMMessage) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "success");
        callback.invoke(params);
      }
      @Override
      public void onProgress(int progress) {}
    });
  }

  /**
   * Returns the text after the last slash in the URI path: /a/b/c.jpg gives c.jpg, /a/b/ gives an
   * empty string, and a path with no slash gives null, as does a null uri. Callers concatenate the
   * result into a path, so a null name becomes the literal segment null.
   */
  public static String myHoneyCall_getFileName(Uri uri) {
    if (uri == null) return null;
    String fileName = null;
    String path = uri.getPath();
    int cut = path.lastIndexOf('/');
    if (cut != -1) {
      fileName = path.substring(cut + 1);
    }
    return fileName;
  }

  @ReactMethod
  public void myHoneyCall_sendImgMessage(String id, String imgUri, Callback callback){

    String stringFileName = myHoneyCall_getFileName(Uri.parse(imgUri));

    File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + stringFileName);
    FileUtils.copy(context, Uri.parse(imgUri), file);
    String imagePath = file.getAbsolutePath();
    log(imagePath);
    V2TIMMessage v2TIMImageMessage =   V2TIMManager.getMessageManager().createImageMessage(imagePath);
    V2TIMOfflinePushInfo offlinePushInfo = new V2TIMOfflinePushInfo();
    offlinePushInfo.setDesc("[Photo]");
    V2TIMManager.getMessageManager().sendMessage(v2TIMImageMessage,
      id,
      null,
      0,
      false,
      offlinePushInfo,
      new V2TIMSendCallback<V2TIMMessage>() {

      @Override
      public void onProgress(int progress) {
        log("Send image progress: " + progress);
        onImUploadImgProgress(progress, imgUri);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }

      @Override
      public void onSuccess(V2TIMMessage v2TIMMessage) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "success");
        callback.invoke(params);
      }
    });
  }

  /**
   * Turns a history message into a bridge map: shared metadata first, then by type. Text and
   * custom give msgContent, image and sound give a local uri, and any other type gives an empty
   * msgContent. The keys differ from onRecvNewMessage, which uses content instead of msgContent.
   */
  private WritableMap myHoneyCall_formatV2TIMMessage(V2TIMMessage message){
    WritableMap params =  Arguments.createMap();
    params.putString("msgID", message.getMsgID());
    params.putInt("timestamp", (int)message.getTimestamp());
    params.putString("sender", message.getSender());
    params.putString("nickname", message.getNickName());
    params.putString("friendRemark", message.getFriendRemark());
    params.putString("faceUrl", message.getFaceUrl());
    params.putString("userID", message.getUserID());
    params.putInt("status", message.getStatus());
    params.putInt("elemType", message.getElemType());
    params.putBoolean("isSelf", message.isSelf());


    if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
      params.putString("type" , "text");
      params.putString("msgContent", message.getTextElem().getText());
    }else if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
      params.putString("type" , "custom");
      params.putString("msgContent", new String( message.getCustomElem().getData()));
    }else if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE){
      // Only the first image in the list is used. If anything in this branch throws, for example
      // get(0) on an empty list, the method returns null and the history caller drops that
      // message.
      try {
        List<V2TIMImageElem.V2TIMImage> imageList =  message.getImageElem().getImageList();
        V2TIMImageElem.V2TIMImage v2TIMImage = imageList.get(0);
        String uuid =  v2TIMImage.getUUID();
        String imagePath = myHoneyCall_resolveDownloadPath(uuid);
        // A download starts only when the file is absent, and the map is returned without waiting.
        // JS may therefore get a uri whose file is not yet complete. A later listing finds the
        // file and skips the download.
        if(imagePath != null && !new File(imagePath).exists()) {
          v2TIMImage.downloadImage(imagePath, new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {}
            @Override
            public void onSuccess() {
              log("图片下载完成");
            }
            @Override
            public void onError(int code, String desc) {
              log("图片下载失败: " + code + " " + desc);
              log("图片下载失败 end");
            }
          });
        }
        // A null path gives an empty uri rather than null.
        params.putString("uri", imagePath != null ? imagePath : "");
        params.putString("type", "image");
      }catch (Exception e){
        log("出错了:" + e.toString());
        return null;
      }
    }else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND){
      params.putString("type" , "sound");

      V2TIMSoundElem v2TIMSoundElem = message.getSoundElem();
      String uuid = v2TIMSoundElem.getUUID();
      String soundPath = myHoneyCall_resolveDownloadPath(uuid);
      // Same rule as images: download only when the file is missing, and return the path at once.
      // Duration comes from the element and does not wait for the download.
      if(soundPath != null && !new File(soundPath).exists()) {
        v2TIMSoundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
          @Override
          public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {}

          @Override
          public void onSuccess() {
            log("音频下载成功");
          }

          @Override
          public void onError(int code, String desc) {
            log("音频下载失败: " + code + " " + desc);
          }
        });
      }

      params.putString("uri", soundPath != null ? soundPath : "");
      params.putInt("duration", v2TIMSoundElem.getDuration());

    }
    else {
      params.putString("msgContent", "");
    }
    return params;
  }

  @ReactMethod
  public void myHoneyCall_getC2CHistoryMessageList(String id, int count, Callback callback){

    V2TIMManager.getMessageManager().getC2CHistoryMessageList(id, count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
        log("收到消息bb: " + v2TIMMessages.size());

        WritableArray messageArray = Arguments.createArray();
        for (V2TIMMessage v2TIMMessage: v2TIMMessages){
          WritableMap formatedV2TIMMessage = myHoneyCall_formatV2TIMMessage(v2TIMMessage);
          // Messages the formatter rejected as null are skipped, so the array can be shorter than
          // the list the SDK returned.
          if(formatedV2TIMMessage != null)
            messageArray.pushMap(formatedV2TIMMessage);
        }
        callback.invoke( messageArray);
      }

      @Override
      public void onError(int code, String desc) {
        log("获取消息列表失败: " + code + " " + desc);
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });

    // Issued right after the fetch without waiting for it. Both callbacks are empty, so a failed
    // mark-read is silent.
    V2TIMManager.getMessageManager().markC2CMessageAsRead(id, new V2TIMCallback() {
      @Override
      public void onSuccess() {

      }

      @Override
      public void onError(int code, String desc) {

      }
    });


  }

  @ReactMethod
  public void myHoneyCall_getHistoryMessageList(String id, Callback callback){
    log("myHoneyCall_getHistoryMessageList");
    V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
    option.setGetType(2);
    // 设置单次拉取数量
    option.setCount(20);
    option.setUserID(id);
    option.setLastMsg(new V2TIMMessage());
    V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onSuccess(List<V2TIMMessage> v2TIMMessageList) {
        log("收到消息aa: " + v2TIMMessageList.size());
        WritableArray messageArray = Arguments.createArray();
        for (V2TIMMessage v2TIMMessage: v2TIMMessageList) {
          WritableMap params = new WritableNativeMap();
          params.putString("userID", v2TIMMessage.getUserID());
          params.putString("nickname", v2TIMMessage.getNickName());
          params.putString("faceUrl", v2TIMMessage.getFaceUrl());
          params.putInt("timestamp", (int) v2TIMMessage.getTimestamp());
          params.putInt("type", v2TIMMessage.getElemType());
          log(v2TIMMessage.toString());
          messageArray.pushMap(params);
        }
        callback.invoke(messageArray);

      }
      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });
  }

  /**
   * Preview text for a conversation: the text for text elements, the decoded payload for custom
   * ones, and an empty string for every other type, sound included. The image and none cases only
   * add a log line.
   */
  private String myHoneyCall_getLastConversationMsg(V2TIMMessage v2TIMMessage){
    String msg = "";
      log("消息类型： " + v2TIMMessage.getElemType());
      switch (v2TIMMessage.getElemType()){
        case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:{
          msg = v2TIMMessage.getTextElem().getText();
          break;
        }
        case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:{
          msg = new String( v2TIMMessage.getCustomElem().getData());
          break;
        }
        case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:{
          log("图片消息");
          break;
        }

        case V2TIMMessage.V2TIM_ELEM_TYPE_NONE:{
          log("没有元素");
          break;
        }
        default:{
          break;
        }
      }
      return msg;
  }

  @ReactMethod
  public void myHoneyCall_getConversationList( Callback callback){
    // Requests one page starting at sequence 0 with size 100, and no further page is requested, so
    // conversations beyond that page are not returned. Each entry always has id, type, user, name,
    // avatar and unread count.
    V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {

      @Override
      public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {

        WritableArray conversationArray = Arguments.createArray();
        List<V2TIMConversation> v2TIMConversationList = v2TIMConversationResult.getConversationList();
        for(int i = 0; i< v2TIMConversationList.size(); i++){
          V2TIMConversation v2TIMConversation = v2TIMConversationList.get(i);
          WritableMap params = Arguments.createMap();
          params.putString("conv_id", v2TIMConversation.getConversationID());
          params.putInt("type",  v2TIMConversation.getType());
          params.putString("userID",  v2TIMConversation.getUserID());
          params.putString("showname",  v2TIMConversation.getShowName());
          params.putString("faceUrl",  v2TIMConversation.getFaceUrl());
          params.putInt("unreadCount",  v2TIMConversation.getUnreadCount());
          // A conversation can have no last message, for example after its history was cleared.
          if (v2TIMConversation.getLastMessage() != null) {
            params.putString("lastMessage",  myHoneyCall_getLastConversationMsg(v2TIMConversation.getLastMessage()));
            params.putInt("lastMessageType",  v2TIMConversation.getLastMessage().getElemType());
            params.putInt("lastMessageTime",   (int)(v2TIMConversation.getLastMessage().getTimestamp()));
          }
          conversationArray.pushMap(params);
        }
        callback.invoke(conversationArray);
      }

      @Override
      public void onError(int code, String desc) {
        log("拉取会话列表失败 :" + code + " " + desc);
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });

  }

  @ReactMethod
  public void myHoneyCall_deleteConversation(String conv_id,  Callback callback){
    // conv_id is the conv_id value from getConversationList. The reply uses the shared result map.
    V2TIMManager.getConversationManager().deleteConversation(conv_id, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "success");
        callback.invoke(params);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });
  }

  @ReactMethod
  public void myHoneyCall_markC2CMessageAsRead(String userId, Callback callback){
    // Marks the one-to-one conversation with userId as read and answers with the shared result
    // map.
    V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "success");
        callback.invoke(params);
      }

      @Override
      public void onError(int code, String desc) {
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });

  }

  @ReactMethod
  public void myHoneyCall_getUsersInfo(String usersString,  Callback callback){

    // usersString is a comma-separated ID list, so a,b,c becomes three IDs. No trimming is done:
    // "a, b" keeps the leading space, and an empty string yields one empty ID. The copy turns the
    // fixed-size asList view into an ordinary ArrayList.
    List<String> users =  new ArrayList<String>(Arrays.asList(usersString.split(",")));
    log("myHoneyCall_getUsersInfo users: " + users.toString());
    V2TIMManager.getInstance().getUsersInfo(users, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
      @Override
      public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
        WritableArray usersArray = Arguments.createArray();
        // A null or empty result still counts as success and answers with an empty array.
        if(v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() != 0 ) {
          for(int i = 0;i < v2TIMUserFullInfos.size();i++){
            V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(i);
            WritableMap params = Arguments.createMap();
            log("GET USERS U_INFO: " + v2TIMUserFullInfo.toString());
            params.putString("nickname", v2TIMUserFullInfo.getNickName());
            params.putString("faceUrl",v2TIMUserFullInfo.getFaceUrl());
            params.putString("userID", v2TIMUserFullInfo.getUserID());
            // Role and level are passed through as integers without interpretation.
            params.putInt("role", v2TIMUserFullInfo.getRole());
            params.putInt("level", v2TIMUserFullInfo.getLevel());

            usersArray.pushMap(params);
          }
        }else{
          log("v2TIMUserFullInfos NO ITEM");
        }
        callback.invoke(usersArray);
      }
      @Override
      public void onError(int code, String desc) {
        log("myHoneyCall_getUsersInfo failed::::" + code + " "  + desc);
        WritableMap params = new WritableNativeMap();
        params.putString("result", "error");
        params.putString("msg", desc);
        params.putInt("code", code);
        callback.invoke(params);
      }
    });

  }

  @NonNull
  @Override
  public String getName() {
    // JavaScript reaches this module as NativeModules.MyHoneyCallIMNativeModule.
    return "MyHoneyCallIMNativeModule";
  }

}

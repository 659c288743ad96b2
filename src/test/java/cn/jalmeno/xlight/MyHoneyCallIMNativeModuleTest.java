/*
 * Drives every bridge method of the module, built through MyHoneyCallIMPackage as the host would,
 * under Robolectric, and checks the callback replies and the events it emits. setUp wires an event
 * emitter that records each name and data pair, logs out any user left over and initialises again,
 * so each test starts logged out with no recorded events. The helpers turn a call into its
 * callback arguments, insisting on exactly one invoke, and filter recorded events by name. Some
 * tests reach around the module to the SDK directly, to send custom messages or to change the
 * login behind the module's back, and private helpers are reached by reflection.
 */
package cn.jalmeno.xlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job of the module as MyHoneyCallIMPackage creates it, over the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MyHoneyCallIMNativeModuleTest {
  private static final int APP_ID = 1400000001;
  /**
   * Counts tests in this process so each gets fresh user IDs, e.g. the third test to run talks as
   * me3 and peer3.
   */
  private static int run;
  /**
   * Every event the module emitted, as {name, data} in emit order, filled by the emitter set in
   * setUp.
   */
  private final List<Object[]> events = new ArrayList<>();
  private ReactApplicationContext reactContext;
  private MyHoneyCallIMNativeModule module;
  private String me;
  private String peer;

  @Before
  public void setUp() {
    reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    reactContext.setEventEmitter((name, data) -> events.add(new Object[] {name, data}));
    List<NativeModule> modules = new MyHoneyCallIMPackage().createNativeModules(reactContext);
    module = (MyHoneyCallIMNativeModule) modules.get(0);
    // The SDK stand-in's server lives as long as the process: each test talks as new users.
    me = "me" + ++run;
    peer = "peer" + run;
    // Leaves no user logged in from an earlier test, since the login outlives the test; the reply
    // is dropped because this logout fails whenever nobody was logged in.
    module.myHoneyCall_logoutIM(args -> {});
    module.myHoneyCall_initIM(APP_ID);
    // Drops the sdkLog and other events from the logout and init above, so a test sees only its
    // own.
    events.clear();
  }

  /** Every invoke's arguments. */
  private static List<Object[]> calls(Consumer<Callback> call) {
    List<Object[]> calls = new ArrayList<>();
    // The list is read as soon as accept returns, so only replies given before the call returns
    // are counted; a reply made later on another thread would be missed.
    call.accept(calls::add);
    return calls;
  }

  /** The one argument of the one invoke. */
  private static Object only(Consumer<Callback> call) {
    List<Object[]> calls = calls(call);
    // Exactly one invoke: a method that replied twice, or never, fails here before the argument is
    // read.
    assertEquals(1, calls.size());
    return calls.get(0)[0];
  }

  private static WritableMap reply(Consumer<Callback> call) {
    // Throws ClassCastException when the module answered with an array instead; tests pick reply
    // or array by the outcome they expect, e.g. a history error is a map.
    return (WritableMap) only(call);
  }

  private static WritableArray array(Consumer<Callback> call) {
    return (WritableArray) only(call);
  }

  private List<WritableMap> events(String name) {
    // Data of the recorded events with that name, in emit order, each cast to WritableMap.
    return events.stream().filter(e -> e[0].equals(name)).map(e -> (WritableMap) e[1]).collect(Collectors.toList());
  }

  private List<String> logs() {
    // The value string of each sdkLog event, in order.
    return events("sdkLog").stream().map(m -> m.getString("value")).collect(Collectors.toList());
  }

  private void login(String user) {
    // Any non-empty sig serves here; only an empty one is expected to fail.
    assertTrue(reply(cb -> module.myHoneyCall_loginIM(APP_ID, user, "sig", cb)).getBoolean("succeed"));
  }

  private void assertSuccess(WritableMap reply) {
    assertEquals("success", reply.getString("result"));
  }

  private void assertError(WritableMap reply) {
    assertEquals("error", reply.getString("result"));
    assertTrue(reply.hasKey("msg") && reply.hasKey("code"));
  }

  /** A file:// uri to a new file of that many bytes. */
  private String pickedFile(String name, int size) throws Exception {
    File file = new File(reactContext.getCacheDir(), name);
    byte[] bytes = new byte[size];
    // A fill of 7s, so the file length alone checks that a copy or download kept every byte.
    Arrays.fill(bytes, (byte) 7);
    Files.write(file.toPath(), bytes);
    return Uri.fromFile(file).toString();
  }

  private WritableArray conversations() {
    return array(module::myHoneyCall_getConversationList);
  }

  /**
   * For SDK calls made directly, around the module, whose outcome the test checks another way.
   */
  private static final V2TIMCallback IGNORE = new V2TIMCallback() {
    @Override public void onSuccess() {}
    @Override public void onError(int code, String desc) {}
  };

  /**
   * Sends a custom message through the SDK rather than the module, from whoever is logged in;
   * failures are ignored, and the events it raises show whether it arrived.
   */
  private static void sendCustom(String to, String content) {
    V2TIMMessage custom = V2TIMManager.getMessageManager().createCustomMessage(content.getBytes());
    V2TIMManager.getMessageManager().sendMessage(custom, to, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
      @Override public void onProgress(int progress) {}
      @Override public void onSuccess(V2TIMMessage message) {}
      @Override public void onError(int code, String desc) {}
    });
  }

  @Test
  public void packageCreatesTheModule() {
    List<NativeModule> modules = new MyHoneyCallIMPackage().createNativeModules(reactContext);
    assertEquals(1, modules.size());
    // The name the host registers the module under, which React Native uses as the module's key on
    // the JavaScript side.
    assertEquals("MyHoneyCallIMNativeModule", modules.get(0).getName());
    assertTrue(new MyHoneyCallIMPackage().createViewManagers(reactContext).isEmpty());
  }

  @Test
  public void initLogsSuccessOrFailure() {
    // Runs init again after setUp cleared the events, so its log lines are the first recorded.
    module.myHoneyCall_initIM(APP_ID);
    assertEquals("nativelog", events("sdkLog").get(0).getString("type"));
    assertEquals("init success", logs().get(logs().size() - 1));
    events.clear();
    // An app ID of 0 is expected to make init fail and log so.
    module.myHoneyCall_initIM(0);
    assertTrue(logs().contains("init failed"));
  }

  @Test
  public void loginStatusFollowsLogin() {
    // setUp left nobody logged in, where status 3 is expected; after a login, 1.
    assertEquals(3, reply(module::myHoneyCall_getLoginStatus).getInt("status"));
    login(me);
    assertEquals(1, reply(module::myHoneyCall_getLoginStatus).getInt("status"));
  }

  @Test
  public void loginWithAnEmptySigFailsWithTheSdkCode() {
    WritableMap reply = reply(cb -> module.myHoneyCall_loginIM(APP_ID, me, "", cb));
    assertFalse(reply.getBoolean("succeed"));
    // Whatever code the SDK gives for the failure, it must not be 1, and a message must come with
    // it.
    assertNotEquals(1, reply.getInt("code"));
    assertTrue(reply.hasKey("message"));
  }

  @Test
  public void logoutStopsNewMessageEventsAndFailsWhenLoggedOut() {
    login(me);
    assertTrue(reply(module::myHoneyCall_logoutIM).getBoolean("succeed"));
    // A second logout, with nobody logged in, must fail and still carry code and message.
    WritableMap failed = reply(module::myHoneyCall_logoutIM);
    assertFalse(failed.getBoolean("succeed"));
    assertTrue(failed.hasKey("code") && failed.hasKey("message"));

    // Logs back in through the SDK, not the module, so the module gets no chance to add its
    // listener again; the send to self below then must raise no receive event.
    V2TIMManager.getInstance().login(me, "sig", IGNORE);
    assertSuccess(reply(cb -> module.myHoneyCall_sendC2CTextMessage(me, "hi", cb)));
    assertTrue(events("onRecvTextMessage").isEmpty());
  }

  @Test
  public void failedLogoutKeepsTheListener() {
    login(me);
    // Logs out behind the module's back, so the module's own logout fails next; the listener is
    // then expected to have stayed, receiving a text sent to self.
    V2TIMManager.getInstance().logout(IGNORE);
    assertFalse(reply(module::myHoneyCall_logoutIM).getBoolean("succeed"));
    V2TIMManager.getInstance().login(me, "sig", IGNORE);
    module.myHoneyCall_sendC2CTextMessage(me, "still here", args -> {});
    assertEquals("still here", events("onRecvTextMessage").get(0).getString("content"));
  }

  @Test
  public void sendC2CTextMessageNeedsALogin() {
    // With nobody logged in the send must give an error reply; after login the same send succeeds.
    assertError(reply(cb -> module.myHoneyCall_sendC2CTextMessage(peer, "hi", cb)));
    login(me);
    assertSuccess(reply(cb -> module.myHoneyCall_sendC2CTextMessage(peer, "hi", cb)));
  }

  @Test
  public void sendTextMessageSendsAStickerToThePeer() {
    login(me);
    // With the flag true, the text is expected to reach peer's conversation unchanged as its
    // lastMessage.
    assertSuccess(reply(cb -> module.myHoneyCall_sendTextMessage(peer, "[smile]", true, cb)));
    assertEquals("[smile]", conversations().getMap(0).getString("lastMessage"));
  }

  @Test
  public void sendImgMessageCopiesThePickReportsProgressAndFailsOnAMissingFile() throws Exception {
    login(me);
    String uri = pickedFile("pick.png", 3000);
    assertSuccess(reply(cb -> module.myHoneyCall_sendImgMessage(peer, uri, cb)));
    // The picked file is expected to be copied under its own name into the external files
    // directory before sending.
    File copy = new File(reactContext.getExternalFilesDir(null), "pick.png");
    assertEquals(3000, copy.length());
    List<WritableMap> progress = events("onImUploadImgProgress");
    // The upload reports progress in 1024-byte steps, so 3000 bytes give 34, 68 and 100 percent:
    // more than one event, the last at 100.
    assertTrue(progress.size() > 1);
    assertEquals(100, progress.get(progress.size() - 1).getInt("finished"));
    // Progress events carry the uri exactly as passed in, not the copy's path.
    assertEquals(uri, progress.get(0).getString("imgUri"));

    // A uri to a file that was never written must end in an error reply.
    assertError(reply(cb -> module.myHoneyCall_sendImgMessage(peer, uri.replace("pick", "gone"), cb)));
  }

  @Test
  public void sendSoundMessageCopiesThePick() throws Exception {
    login(me);
    String uri = pickedFile("voice.m4a", 500);
    assertSuccess(reply(cb -> module.myHoneyCall_sendSoundMessage(peer, uri, 3, cb)));
    assertEquals(500, new File(reactContext.getExternalFilesDir(null), "voice.m4a").length());
  }

  @Test
  public void newMessagesToTheLoggedInUserRaiseEvents() throws Exception {
    login(me);
    // Messages reach the listeners only when sent to the logged-in user, so every receive test
    // here sends to me.
    module.myHoneyCall_sendC2CTextMessage(me, "hello", args -> {});
    WritableMap text = events("onRecvTextMessage").get(0);
    assertEquals("text", text.getString("type"));
    assertEquals("hello", text.getString("content"));
    assertEquals(me, text.getString("userID"));
    // A user who never set a profile comes through with an empty nickname and faceUrl, not absent
    // keys.
    assertEquals("", text.getString("nickname"));
    assertEquals("", text.getString("faceUrl"));
    assertTrue(text.getInt("timestamp") > 0);

    sendCustom(me, "{\"gift\":1}");
    assertEquals("{\"gift\":1}", events("onRecvCustomMessage").get(0).getString("content"));

    module.myHoneyCall_sendImgMessage(me, pickedFile("in.png", 10), args -> {});
    WritableMap image = events("onRecvImageMessage").get(0);
    assertEquals("image", image.getString("type"));
    // The uri is a local path the received image was downloaded to; its length matches the 10
    // bytes sent.
    assertEquals(10, new File(image.getString("uri")).length());

    module.myHoneyCall_sendSoundMessage(me, pickedFile("in.m4a", 20), 4, args -> {});
    WritableMap sound = events("onRecvSoundMessage").get(0);
    assertEquals("sound", sound.getString("type"));
    assertEquals(20, new File(sound.getString("uri")).length());
    assertEquals(4, sound.getInt("duration"));
  }

  @Test
  public void simpleListenerForwardsTextAndCustomMessages() throws Exception {
    // The simple listener is added before login; its events carry the message as a JSON string
    // under value.
    module.myHoneyCall_addSimpleMsgListener();
    login(me);
    module.myHoneyCall_sendC2CTextMessage(me, "hey", args -> {});
    WritableMap text = events("onRecvC2CTextMessage").get(0);
    assertEquals("onRecvC2CTextMessage", text.getString("type"));
    JSONObject value = new JSONObject(text.getString("value"));
    assertEquals(me, value.getString("userID"));
    assertEquals("", value.getString("nickname"));
    assertEquals("hey", value.getString("text"));

    sendCustom(me, "ping");
    WritableMap custom = events("onRecvC2CCustomMessage").get(0);
    assertEquals("onRecvC2CCustomMessage", custom.getString("type"));
    // For a custom message the payload comes back under the key text too.
    assertEquals("ping", new JSONObject(custom.getString("value")).getString("text"));
  }

  @Test
  public void c2cHistoryIsNewestFirstWithFilesAndMarksRead() throws Exception {
    login(me);
    // me sends three messages to peer, then the test switches to peer's side to read them.
    module.myHoneyCall_sendC2CTextMessage(peer, "first", args -> {});
    module.myHoneyCall_sendImgMessage(peer, pickedFile("h.png", 30), args -> {});
    module.myHoneyCall_sendSoundMessage(peer, pickedFile("h.m4a", 40), 5, args -> {});
    module.myHoneyCall_logoutIM(args -> {});
    login(peer);
    // The server counts one unread per message received, so peer sees 3.
    assertEquals(3, conversations().getMap(0).getInt("unreadCount"));

    // With count 2 the newest two come back, newest first: the sound, then the image, never the
    // first text.
    WritableArray history = array(cb -> module.myHoneyCall_getC2CHistoryMessageList(me, 2, cb));
    assertEquals(2, history.size());
    WritableMap sound = history.getMap(0);
    assertEquals("sound", sound.getString("type"));
    assertEquals(4, sound.getInt("elemType"));
    assertEquals(me, sound.getString("sender"));
    assertEquals(me, sound.getString("userID"));
    // Read from peer's side, me's messages are not self and show me as both sender and userID.
    assertFalse(sound.getBoolean("isSelf"));
    assertEquals(2, sound.getInt("status"));
    assertEquals(5, sound.getInt("duration"));
    assertEquals(40, new File(sound.getString("uri")).length());
    WritableMap image = history.getMap(1);
    assertEquals("image", image.getString("type"));
    assertEquals(30, new File(image.getString("uri")).length());
    // Fetching the history is expected to mark the conversation read, taking the unread count from
    // 3 to 0.
    assertEquals(0, conversations().getMap(0).getInt("unreadCount"));

    // count 3 reaches the oldest message, the text, at index 2; texts carry msgContent.
    WritableMap text = array(cb -> module.myHoneyCall_getC2CHistoryMessageList(me, 3, cb)).getMap(2);
    assertEquals("first", text.getString("msgContent"));
    assertTrue(text.hasKey("msgID") && text.getInt("timestamp") > 0);

    // A user with no conversation gives an empty array, not an error.
    assertEquals(0, array(cb -> module.myHoneyCall_getC2CHistoryMessageList("nobody", 2, cb)).size());
    module.myHoneyCall_logoutIM(args -> {});
    // Logged out, the same call answers with an error map instead of an array, hence reply here.
    assertError(reply(cb -> module.myHoneyCall_getC2CHistoryMessageList(me, 2, cb)));
  }

  @Test
  public void historyListGivesOneArrayOrTheErrorReply() throws Exception {
    login(me);
    module.myHoneyCall_sendC2CTextMessage(peer, "a", args -> {});
    module.myHoneyCall_sendImgMessage(peer, pickedFile("l.png", 5), args -> {});
    // The whole history with peer, in send order: the text, then the image.
    WritableArray list = array(cb -> module.myHoneyCall_getHistoryMessageList(peer, cb));
    assertEquals(2, list.size());
    WritableMap first = list.getMap(0);
    // userID is the other party, peer, even though me sent the message.
    assertEquals(peer, first.getString("userID"));
    assertEquals(1, first.getInt("type"));
    assertEquals(3, list.getMap(1).getInt("type"));

    module.myHoneyCall_logoutIM(args -> {});
    assertError(reply(cb -> module.myHoneyCall_getHistoryMessageList(peer, cb)));
  }

  @Test
  public void conversationListShowsTheLatestFirst() throws Exception {
    login(me);
    module.myHoneyCall_sendC2CTextMessage(peer, "to peer", args -> {});
    // An image to me, sent after the text to peer, so its conversation heads the list.
    module.myHoneyCall_sendImgMessage(me, pickedFile("self.png", 5), args -> {});
    WritableArray list = conversations();
    assertEquals(2, list.size());
    WritableMap self = list.getMap(0);
    assertEquals("c2c_" + me, self.getString("conv_id"));
    // An image leaves lastMessage empty; its lastMessageType, 3, tells it apart from the text's 1.
    assertEquals("", self.getString("lastMessage"));
    assertEquals(3, self.getInt("lastMessageType"));
    // A message to self counts as unread, since the sender is the receiver too.
    assertEquals(1, self.getInt("unreadCount"));
    WritableMap withPeer = list.getMap(1);
    assertEquals(1, withPeer.getInt("type"));
    assertEquals(peer, withPeer.getString("userID"));
    // With no nickname set, showname is expected to fall back to the user ID.
    assertEquals(peer, withPeer.getString("showname"));
    assertEquals("", withPeer.getString("faceUrl"));
    assertEquals(0, withPeer.getInt("unreadCount"));
    assertEquals("to peer", withPeer.getString("lastMessage"));
    assertEquals(1, withPeer.getInt("lastMessageType"));
    assertTrue(withPeer.getInt("lastMessageTime") > 0);

    module.myHoneyCall_logoutIM(args -> {});
    assertError(reply(module::myHoneyCall_getConversationList));
  }

  @Test
  public void deleteConversationRemovesItOrFails() {
    login(me);
    module.myHoneyCall_sendC2CTextMessage(peer, "bye", args -> {});
    // Conversation IDs take the form c2c_ followed by the other user's ID.
    assertSuccess(reply(cb -> module.myHoneyCall_deleteConversation("c2c_" + peer, cb)));
    assertEquals(0, conversations().size());
    // Deleting it a second time, once it is gone, must give an error reply.
    assertError(reply(cb -> module.myHoneyCall_deleteConversation("c2c_" + peer, cb)));
  }

  @Test
  public void markC2CMessageAsReadClearsTheUnreadCount() {
    login(me);
    module.myHoneyCall_sendC2CTextMessage(me, "note", args -> {});
    assertEquals(1, conversations().getMap(0).getInt("unreadCount"));
    assertSuccess(reply(cb -> module.myHoneyCall_markC2CMessageAsRead(me, cb)));
    assertEquals(0, conversations().getMap(0).getInt("unreadCount"));
  }

  @Test
  public void getUsersInfoGivesKnownProfilesOrTheErrorReply() {
    // Both users log in once so the server knows them; nobody never did and is left out, so three
    // IDs give two profiles.
    login(peer);
    login(me);
    WritableArray users = array(cb -> module.myHoneyCall_getUsersInfo(me + "," + peer + ",nobody", cb));
    assertEquals(2, users.size());
    // Profiles come back in the order asked, so index 1 is peer; a new user's role and level are
    // 0.
    WritableMap profile = users.getMap(1);
    assertEquals(peer, profile.getString("userID"));
    assertEquals("", profile.getString("nickname"));
    assertEquals("", profile.getString("faceUrl"));
    assertEquals(0, profile.getInt("role"));
    assertEquals(0, profile.getInt("level"));

    // An empty ID list is an error, not an empty array.
    assertError(reply(cb -> module.myHoneyCall_getUsersInfo("", cb)));
  }

  @Test
  public void fileNameIsTheUrisLastSegment() {
    assertEquals("a.png", MyHoneyCallIMNativeModule.myHoneyCall_getFileName(Uri.parse("file:///x/y/a.png")));
  }

  @Test
  public void emptinessCountsNullAsEmpty() {
    // The casts pick the List and Map overloads; null is treated as empty by both.
    assertTrue(module.HoneyCallhwhw_isEmpty((List<?>) null));
    assertTrue(module.HoneyCallhwhw_isEmpty(Collections.emptyMap()));
    assertFalse(module.HoneyCallhwhw_isEmpty(Collections.singletonMap("k", 1)));
    assertTrue(module.HoneyCallhwhw_isNotEmpty(Collections.singletonList(1)));
    assertFalse(module.HoneyCallhwhw_isNotEmpty(Collections.emptyList()));
    assertFalse(module.HoneyCallhwhw_isNotEmpty((java.util.Map<?, ?>) null));
  }

  @Test
  public void downloadPathsStayInTheExternalFilesDir() throws Exception {
    // Private, so reached by reflection; setAccessible lets the test invoke it.
    Method resolve = MyHoneyCallIMNativeModule.class.getDeclaredMethod("myHoneyCall_resolveDownloadPath", String.class);
    resolve.setAccessible(true);
    File base = reactContext.getExternalFilesDir(null);
    // A plain uuid resolves to a file directly in the external files directory.
    assertEquals(new File(base, "uuid").getPath(), resolve.invoke(module, "uuid"));
    // A sibling directory whose name only extends the base's, the base name plus 2, must be
    // refused as well as a path climbing two levels out; refusal is null.
    assertNull(resolve.invoke(module, "../" + base.getName() + "2/x"));
    assertNull(resolve.invoke(module, "../../escape"));
  }

  @Test
  public void anImageMessageWithNoImagesIsDropped() throws Exception {
    // An image message made but never sent has no uploaded images, and formatting it is expected
    // to give null.
    Method format = MyHoneyCallIMNativeModule.class.getDeclaredMethod("myHoneyCall_formatV2TIMMessage", V2TIMMessage.class);
    format.setAccessible(true);
    assertNull(format.invoke(module, V2TIMManager.getMessageManager().createImageMessage("never-sent.png")));
  }
}

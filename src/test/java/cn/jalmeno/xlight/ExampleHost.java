// The example host: does React Native's part for this module and plays the app's JavaScript side
// through one whole chat flow, under Robolectric (the Android host here), printing every callback
// and event. Start it with: mvn -B test -Dtest=ExampleHost
package cn.jalmeno.xlight;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android Context, cache directory and Uri handling that the module and
 * the file writing below need.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
  /**
   * Any nonzero ID does here; the tests expect initIM with 0 to log an init failure.
   */
  private static final int SDK_APP_ID = 1400000001;

  /**
   * Labels a callback so each reply prints as its call name and its arguments; deepToString also
   * spells out nested arrays.
   */
  private static Callback print(String call) {
    return args -> System.out.println(call + " -> " + Arrays.deepToString(args));
  }

  @Test
  public void chat() throws Exception {
    ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Every event the module emits, such as sdkLog or a received message, is printed with its
    // name.
    reactContext.setEventEmitter((name, data) -> System.out.println("event " + name + " " + data));
    // Taken from the package, the way React Native would create it.
    MyHoneyCallIMNativeModule im =
        (MyHoneyCallIMNativeModule) new MyHoneyCallIMPackage().createNativeModules(reactContext).get(0);

    File image = new File(reactContext.getCacheDir(), "photo.png");
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
    File sound = new File(reactContext.getCacheDir(), "voice.wav");
    // 8000 Hz, 8-bit, mono, signed little-endian: 16000 frames of silence last 16000 / 8000 = 2
    // seconds, the duration passed to sendSoundMessage below.
    AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 16000),
        AudioFileFormat.Type.WAVE, sound);

    im.myHoneyCall_initIM(SDK_APP_ID);
    im.myHoneyCall_loginIM(SDK_APP_ID, "alice", "alice-sig", print("loginIM alice"));
    im.myHoneyCall_getLoginStatus(print("getLoginStatus"));
    im.myHoneyCall_sendC2CTextMessage("bob", "Hi Bob", print("sendC2CTextMessage"));
    im.myHoneyCall_sendTextMessage("bob", "[wave]", true, print("sendTextMessage sticker"));
    im.myHoneyCall_sendImgMessage("bob", "file://" + image.getAbsolutePath(), print("sendImgMessage"));
    im.myHoneyCall_sendSoundMessage("bob", "file://" + sound.getAbsolutePath(), 2, print("sendSoundMessage"));
    im.myHoneyCall_logoutIM(print("logoutIM"));

    // Logging in as bob after alice logged out lets the same process read alice's messages from
    // bob's side: conversation list, history and unread count.
    im.myHoneyCall_loginIM(SDK_APP_ID, "bob", "bob-sig", print("loginIM bob"));
    im.myHoneyCall_getConversationList(print("getConversationList"));
    im.myHoneyCall_getC2CHistoryMessageList("alice", 10, print("getC2CHistoryMessageList"));
    im.myHoneyCall_getHistoryMessageList("alice", print("getHistoryMessageList"));
    im.myHoneyCall_getUsersInfo("alice,bob", print("getUsersInfo"));
    im.myHoneyCall_markC2CMessageAsRead("alice", print("markC2CMessageAsRead"));
    // Sent by bob to bob, so it also comes back as a received-message event.
    im.myHoneyCall_sendTextMessage("bob", "Note to self", false, print("sendTextMessage to self"));
    // Conversation IDs are c2c_ plus the other user's ID; the list fetched next shows what
    // remains.
    im.myHoneyCall_deleteConversation("c2c_alice", print("deleteConversation"));
    im.myHoneyCall_getConversationList(print("getConversationList"));
    im.myHoneyCall_logoutIM(print("logoutIM"));
  }
}

// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
  private final int duration;
  private String uuid;

  V2TIMSoundElem(String path, int duration) {
    super(path);
    this.duration = duration;
  }

  @Override
  void uploaded(String uuid) {
    this.uuid = uuid;
  }

  public String getUUID() { return uuid; }
  public int getDuration() { return duration; }

  public void downloadSound(String path, V2TIMDownloadCallback callback) {
    CloudServer.download(uuid, path, callback);
  }
}

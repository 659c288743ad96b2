// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
  private final List<V2TIMImage> imageList = new ArrayList<>();

  V2TIMImageElem(String path) {
    super(path);
  }

  @Override
  void uploaded(String uuid) {
    // One UUID-only entry per upload, whereas the SDK lists original, thumbnail and large images.
    imageList.add(new V2TIMImage(uuid));
  }

  public List<V2TIMImage> getImageList() { return imageList; }

  public static class V2TIMImage {
    private final String uuid;

    V2TIMImage(String uuid) {
      this.uuid = uuid;
    }

    public String getUUID() { return uuid; }

    public void downloadImage(String path, V2TIMDownloadCallback callback) {
      CloudServer.download(uuid, path, callback);
    }
  }
}

// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
  private static final int IMAGE_TYPE_ORIGIN = 0;
  private final List<V2TIMImage> imageList = new ArrayList<>();

  V2TIMImageElem(String path) {
    super(path);
  }

  @Override
  void uploaded(String uuid, byte[] bytes) {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
    imageList.add(new V2TIMImage(uuid, bytes.length, Math.max(0, bounds.outWidth), Math.max(0, bounds.outHeight)));
  }

  public List<V2TIMImage> getImageList() { return imageList; }

  public static class V2TIMImage {
    private final String uuid;
    private final int size;
    private final int width;
    private final int height;

    V2TIMImage(String uuid, int size, int width, int height) {
      this.uuid = uuid;
      this.size = size;
      this.width = width;
      this.height = height;
    }

    public String getUUID() { return uuid; }
    public int getType() { return IMAGE_TYPE_ORIGIN; }
    public int getSize() { return size; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void downloadImage(String path, V2TIMDownloadCallback callback) {
      CloudServer.download(uuid, path, callback);
    }
  }
}

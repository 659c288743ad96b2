// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMElem {
  /** The local file that sending uploads, or null. */
  final String path;

  V2TIMElem(String path) {
    this.path = path;
  }

  /** Called once the server keeps the file under uuid. */
  void uploaded(String uuid) {}

  /**
   * Empty here, whereas the SDK's carries current and total size.
   */
  public static class V2ProgressInfo {}
}

// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
  private final byte[] data;

  V2TIMCustomElem(byte[] data) {
    super(null);
    this.data = data;
  }

  public byte[] getData() { return data; }
}

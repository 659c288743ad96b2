// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
  private final String text;

  V2TIMTextElem(String text) {
    super(null);
    this.text = text;
  }

  public String getText() { return text; }
}

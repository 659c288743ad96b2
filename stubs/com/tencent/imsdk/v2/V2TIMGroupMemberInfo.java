// Stand-in for the Tencent IM SDK v2 (its server: CloudServer): only what this project calls.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {}

// Stand-in for the old WeChat SDK (base response): not the real SDK. errCode 0 paid, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}

// Stand-in for the old WeChat SDK (base request): not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

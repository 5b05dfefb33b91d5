// Stand-in for the Umeng social SDK 4.x (QQ share content): not the real SDK.
package com.umeng.socialize.media;

public class QQShareContent extends ShareContent {
}

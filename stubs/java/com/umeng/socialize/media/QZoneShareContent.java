// Stand-in for the Umeng social SDK 4.x (QZone share content): not the real SDK.
package com.umeng.socialize.media;

public class QZoneShareContent extends ShareContent {
}

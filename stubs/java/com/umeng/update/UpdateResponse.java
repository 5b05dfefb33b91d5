// Stand-in for the Umeng update SDK (update info): not the real SDK. No update is ever offered.
package com.umeng.update;

public class UpdateResponse {
}

// Stand-in for the Umeng update SDK (update listener): not the real SDK.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

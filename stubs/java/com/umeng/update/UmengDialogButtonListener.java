// Stand-in for the Umeng update SDK (dialog button listener): not the real SDK.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}

// Stand-in for Alipay's PayTask: not the real SDK. Billing stand-in: every payment answers
// "user cancelled" (resultStatus 6001); nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Tests only: when set, pay() returns this answer instead. Production never sets it. */
    public static String testAnswer;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (testAnswer != null) {
            return testAnswer;
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}

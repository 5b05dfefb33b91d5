/*
 * Reads a positive count from a TextView: text that does not parse as an int, or any value below
 * 1, yields 1.
 */
package com.calbelio.app.util;

import android.widget.TextView;

public class NumberUtils {

    public static int getViewNumber(TextView textView) {
        String quantity = textView.getText().toString();
        int num = 1;
        try {
            num = Integer.parseInt(quantity);
        } catch (Exception e) {
        }
        if (num < 1) {
            num = 1;
        }
        return num;
    }
}

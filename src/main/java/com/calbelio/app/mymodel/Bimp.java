package com.calbelio.app.mymodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The images picked for the post being written, shared by the picking screens.
 */
public class Bimp {

    public static List<String> drr = new ArrayList<String>();
    public static int max = 0;
    public static boolean act_bool = true;

    public static void clear() {
        drr.clear();
        max = 0;
    }
}

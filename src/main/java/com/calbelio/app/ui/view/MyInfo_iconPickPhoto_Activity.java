package com.calbelio.app.ui.view;

import org.androidannotations.annotations.EActivity;

/**
 * Picks one picture for the member's head, then opens the head upload screen.
 */
@EActivity
public class MyInfo_iconPickPhoto_Activity extends Service_NewsPickPhoto_Activity {

    @Override
    protected int max() {
        return 1;
    }

    @Override
    protected Class<?> commitActivity() {
        return MyInfo_IconCommit_Activity_.class;
    }
}

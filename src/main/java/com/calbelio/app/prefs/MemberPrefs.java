/*
 * Declares the keys of an AndroidAnnotations shared-preferences file. The generated MemberPrefs_
 * gives typed getters and setters, and UNIQUE scope makes every context read the same file.
 */
package com.calbelio.app.prefs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The logged-in member and the user's location; one file for all contexts.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface MemberPrefs {

    long id();

    String username();

    String head();

    String data();

    String mobile();

    long serviceid();

    int serviceType();

    long myStoreid();

    String cityname();

    /**
     * Kept as text; Distance parses lat and lng with Double.parseDouble.
     */
    String lat();

    String lng();

    String city();

    String province();

    String district();

    String adCode();

    String userLocation();

    String appIdsStr();

    String cardContact();

    String cardContactName();
}

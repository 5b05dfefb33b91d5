package com.calbelio.app.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareListResponse extends BaseModel {

    /**
     * Each share is a string-to-string map. The list is null until assigned.
     */
    public ArrayList<HashMap<String, String>> shares;
}

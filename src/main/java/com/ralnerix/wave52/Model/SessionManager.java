package com.ralnerix.wave52.Model;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    public static final String PREF_NAME = "Wave52Session";
    /**
     * Address of the chat server's api.svc, ending in a slash; each server call's name follows it.
     */
    public static final String SERVER_URL = "serverUrl";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getIntPref(String key) {
        return pref.getInt(key, 0);
    }

    public String getServerUrl() {
        return pref.getString(SERVER_URL, "http://203.0.113.10/chatappserver/api.svc/");
    }
}

/*
 * Launcher screen with no drawing of its own: on creation it starts the sync jobs for groups,
 * events, blocked members and older chat, passing the highest stored message id, or 0 on an empty
 * store.
 */
package com.ralnerix.wave52;

import android.app.Activity;
import android.os.Bundle;

import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.DBUtils.SQLController;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackgroundTask backgroundTask = new BackgroundTask(this);
        backgroundTask.getGroups();
        backgroundTask.syncEvents();
        backgroundTask.getBlockedMemberList();
        backgroundTask.getOldChat(new SQLController(this).getLastMessageId());
    }
}

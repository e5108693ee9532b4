/*
 * End-to-end check of the launcher: after the app starts, the sync jobs it launches must fill each
 * table from the sample data.
 */
package com.ralnerix.wave52;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Starts the app from its launcher intent against the stand-in with stubs/sample_data.json, as member 1. */
public class AppStartTest extends AppTest {

    @Test
    public void launcherActivitySyncsTheMembersData() throws Exception {
        startServer(new File("stubs/sample_data.json"), 1, 1111);
        // Resolves the launcher through the package manager, so the manifest's launcher entry is
        // exercised rather than a class named here.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        // Polls until all four synced tables have rows, since each job answers in its own time.
        await(() -> count("GroupMembers", null) > 0 && count("Events", null) > 0 && count("BlockedMembers", null) > 0
                && count("Messages", null) > 0);
        assertEquals("1 Family", query("SELECT group_concat(Id || ' ' || GroupName) FROM FriendGroups"));
        assertEquals("1 1,1 2", query("SELECT group_concat(GroupID || ' ' || MemberID) FROM GroupMembers"));
        assertEquals("Ben's birthday", query("SELECT Title FROM Events"));
        assertEquals("3 Chen", query("SELECT Id || ' ' || FirstName FROM BlockedMembers"));
        assertEquals("1,3", query("SELECT group_concat(Id) FROM Messages"));
    }
}

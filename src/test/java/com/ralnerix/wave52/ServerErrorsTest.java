/*
 * Checks how jobs react to a rejected token and to a missing network. Either the server's message
 * is shown and nothing is stored, or an alert appears.
 */
package com.ralnerix.wave52;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerErrorsTest extends AppTest {

    @Test
    public void wrongAccessTokenShowsTheServersMessageAndStoresNothing() throws Exception {
        // Token 2222 is not member 1's in the shared data, so the server rejects the call.
        startServer(ServerJobsTest.data(), 1, 2222);
        backgroundTask.getBlockedMemberList();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid access token", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("BlockedMembers", null));
    }

    @Test
    public void withNoNetworkChatJobsShowTheNoInternetAlert() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        backgroundTask.getOldChat(0);
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Clearing the dialog record makes the next assertion see a new alert from deleteAllChat,
        // not the one left by getOldChat.
        ShadowAlertDialog.reset();
        backgroundTask.deleteAllChat(2, false);
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}

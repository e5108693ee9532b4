/*
 * Runs each server-backed job against the local chat server, logged in as member 1 with its token,
 * and checks the rows stored or the toast shown. The data builder fixes the counts these tests
 * rely on, so a change to it moves their expected numbers.
 */
package com.ralnerix.wave52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.NetworkDispatcher;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.SignalRModels.Member;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerJobsTest extends AppTest {
    /** Member 1 is in groups 10 and 11 and blocked 3 and 4; messages 1 to 50 are 1's own to 2, a full page of them;
     * of messages 51 to 170 every third is 1's own to 2, every third 2's to 1, every third 1's own to group 10 with ContentType 1. */
    static String data() {
        StringBuilder messages = new StringBuilder();
        // kind is 2 for ids up to 50 and id % 3 after that, so ids 51, 52 and 53 give kinds 0, 1
        // and 2. Kind 2 sends from 1 to 2, kind 1 from 2 to 1, and kind 0 from 1 to group 10. Each
        // kind takes 40 of ids 51 to 170, so 1 and 2 share 130 messages and the group has 40; %1$d
        // reuses the id in Content.
        for (int id = 1, kind = 2; id <= 170; kind = ++id <= 50 ? 2 : id % 3)
            messages.append(id > 1 ? "," : "").append(String.format("{\"Id\":%d,\"FromMemberID\":%d,\"ToMemberID\":%d,\"IsGroup\":%b,"
                    + "\"ContentType\":%d,\"Content\":\"m%1$d\"}", id, kind == 1 ? 2 : 1, kind == 0 ? 10 : kind, kind == 0, kind == 0 ? 1 : 0));
        return """
                {"members": [{"Id": 1, "FirstName": "Asha", "AccessToken": 1111}, {"Id": 2, "FirstName": "Ben", "AccessToken": 2222},
                  {"Id": 3, "FirstName": "Chen", "AccessToken": 3333}, {"Id": 4, "FirstName": "Dara", "AccessToken": 4444}],
                 "groups": [{"Id": 10, "GroupName": "Family", "ProfilePic": "f.png"}, {"Id": 11, "GroupName": "Work", "ProfilePic": "w.png"},
                  {"Id": 12, "GroupName": "Club", "ProfilePic": "c.png"}],
                 "groupMembers": [{"GroupID": 10, "MemberID": 1}, {"GroupID": 10, "MemberID": 2}, {"GroupID": 11, "MemberID": 1},
                  {"GroupID": 11, "MemberID": 3}, {"GroupID": 12, "MemberID": 2}],
                 "blocked": [{"MemberID": 1, "BlockedID": 3}, {"MemberID": 1, "BlockedID": 4}, {"MemberID": 2, "BlockedID": 1}],
                 "events": [{"Id": 1, "Title": "Picnic", "EventDate": "2026-05-01T10:00:00"}, {"Id": 2, "Title": "Launch", "EventDate": "2026-06-01T09:00:00"}],
                 "messages": [%s]}""".formatted(messages);
    }

    @Before
    public void login() throws Exception {
        startServer(data(), 1, 1111);
    }

    @Test
    public void getBlockedMemberListStoresTheMembersBlockedContactsAndEndsItsRequestThreads() throws Exception {
        // Snapshots the live threads so that only dispatchers started by this job are checked for
        // ending.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        backgroundTask.getBlockedMemberList();
        await(() -> count("BlockedMembers", null) > 0);
        assertEquals("3 Chen,4 Dara", query("SELECT group_concat(Id || ' ' || FirstName) FROM BlockedMembers"));
        // A new Volley dispatcher still alive after the join would mean the job's queue kept
        // running.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof NetworkDispatcher && !before.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
    }

    @Test
    public void getMemberDetailStoresThoseMembers() throws Exception {
        backgroundTask.getMemberDetail(List.of(2, 4));
        await(() -> count("Members", null) > 0);
        assertEquals("2 Ben,4 Dara", query("SELECT group_concat(Id || ' ' || FirstName) FROM Members"));
        ObjectMapper objectMapper = new ObjectMapper();
        // A Member with the same Id but another name must count as already present, so Member
        // equality goes by Id.
        Set<Member> members = new HashSet<>(List.of(objectMapper.readValue("{\"Id\": 2}", Member.class)));
        assertFalse(members.add(objectMapper.readValue("{\"Id\": 2, \"FirstName\": \"Ben\"}", Member.class)));
    }

    @Test
    public void getGroupDetailTakesTheServersNameAndPicture() throws Exception {
        sql("INSERT INTO FriendGroups VALUES (10, 'Old', 'old.png'), (11, 'Old', 'old.png')");
        backgroundTask.getGroupDetail(List.of(10, 11));
        // Waits until neither pre-stored row still carries the old name.
        await(() -> count("FriendGroups", "GroupName = 'Old'") == 0);
        assertEquals("Family f.png,Work w.png", query("SELECT group_concat(GroupName || ' ' || ProfilePic) FROM FriendGroups"));
    }

    @Test
    public void getOldChatStoresAllPagesSkippingOwnMessagesUnlessContentType1() throws Exception {
        backgroundTask.getOldChat(0);
        await(() -> completed > 0);
        // 80 rows: the 40 from member 2 plus the 40 own group messages with ContentType 1; the 90
        // own messages with ContentType 0 are skipped.
        assertEquals(80, count("Messages", null));
        assertEquals(0, count("Messages", "FromMemberID = 1 AND ContentType = 0"));
        // Exactly one completion once all pages are stored.
        assertEquals(1, completed);
    }

    @Test
    public void deleteAllChatDeletesTheChatOnTheServerAndShowsItsMessage() throws Exception {
        backgroundTask.deleteAllChat(2, false);
        // 130 is every message between 1 and 2 (90 from 1, 40 from 2), 40 is the group's, and the
        // repeat finds nothing left.
        await(() -> "130 messages deleted".equals(ShadowToast.getTextOfLatestToast()));
        backgroundTask.deleteAllChat(10, true);
        await(() -> "40 messages deleted".equals(ShadowToast.getTextOfLatestToast()));
        backgroundTask.deleteAllChat(2, false);
        await(() -> "0 messages deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void getGroupsStoresGroupsAboveTheLastStoredOneWithTheirMembers() throws Exception {
        // With group 10 stored, only groups with a higher Id are fetched: group 11 and its
        // members. Group 12 does not include member 1.
        sql("INSERT INTO FriendGroups VALUES (10, 'Family', 'f.png')");
        backgroundTask.getGroups();
        await(() -> completed > 0);
        assertEquals("10 Family,11 Work", query("SELECT group_concat(Id || ' ' || GroupName) FROM FriendGroups"));
        assertEquals("11 1,11 3", query("SELECT group_concat(GroupID || ' ' || MemberID) FROM GroupMembers"));
    }

    @Test
    public void getGroupMembersStoresMembersAndRemovesThoseTheServerNoLongerLists() throws Exception {
        sql("INSERT INTO GroupMembers VALUES (10, 4), (11, 4)");
        backgroundTask.getGroupMembers(10);
        await(() -> completed > 0);
        // Member 4 leaves group 10 because the server no longer lists it there, but its group 11
        // row stays, as removal is scoped to one group; the inner ORDER BY fixes the concatenation
        // order.
        assertEquals("10 1,10 2,11 4", query("SELECT group_concat(GroupID || ' ' || MemberID) FROM "
                + "(SELECT * FROM GroupMembers ORDER BY 1, 2)"));
    }

    @Test
    public void syncEventsStoresTheEventsAndCompletesWhenThereAreNone() throws Exception {
        backgroundTask.syncEvents();
        await(() -> completed > 0);
        assertEquals("1 Picnic,2 Launch", query("SELECT group_concat(Id || ' ' || Title) FROM Events"));
        stopServer();
        // The non-greedy pattern stops at the first ], which closes the events array, leaving an
        // empty list.
        startServer(data().replaceFirst("\"events\": \\[.*?]", "\"events\": []"), 1, 1111);
        backgroundTask.syncEvents();
        await(() -> completed > 1);
        // An empty reply keeps the stored events and still completes the job.
        assertEquals(2, count("Events", null));
    }
}

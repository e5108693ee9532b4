/*
 * Checks jobs that write incoming data straight to the store: a received message with its date,
 * status and reminders, marking a chat as read, and a Member's round trip through a Parcel. The
 * tests wait with awaitBackground since these jobs finish on background tasks.
 */
package com.ralnerix.wave52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.TimeZone;

public class StoreJobsTest extends AppTest {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so restoring it keeps one test's zone out of the next.
        TimeZone.setDefault(deviceZone);
    }

    private void receive(String json) throws Exception {
        backgroundTask.receiveMessage(new ObjectMapper().readValue(json, MessageEntity.class));
    }

    @Test
    public void receiveMessageStoresItDeliveredInLocalTimeWithItsReminders() throws Exception {
        // A +05:30 zone makes the local-time conversion visible.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        receive("{\"Id\":7,\"FromMemberID\":2,\"ToMemberID\":1,\"Content\":\"Dinner?\",\"MessageDate\":\"2026-03-01T20:00:00\","
                + "\"ScheduleDate\":\"2026-03-10T09:00:00\",\"ScheduleOffsetDays\":2}");
        awaitBackground();
        assertEquals("2", query("SELECT MessageStatus FROM Messages WHERE Id = 7"));
        // 20:00 UTC plus 5 h 30 min is 01:30 the next day.
        assertEquals("2026-03-02T01:30:00", query("SELECT MessageDate FROM Messages WHERE Id = 7"));
        // Offset 2 yields a reminder on the schedule date and one a day earlier; the inner ORDER
        // BY fixes their order.
        assertEquals("2026-03-09T09:00:00,2026-03-10T09:00:00",
                query("SELECT group_concat(ScheduleDate) FROM (SELECT ScheduleDate FROM Reminders WHERE MessageID = 7 ORDER BY 1)"));
    }

    @Test
    public void reminderOnlyForScheduledMessagesAndDayBeforeOnlyForPositiveOffset() throws Exception {
        receive("{\"Id\":1,\"MessageDate\":\"2026-03-01T10:00:00\",\"ScheduleDate\":\"2026-03-10T09:00:00\",\"ScheduleOffsetDays\":0}");
        receive("{\"Id\":2,\"MessageDate\":\"2026-03-01T10:00:00\",\"ScheduleDate\":\"2026-03-10T09:00:00\",\"ScheduleOffsetDays\":-1}");
        receive("{\"Id\":3,\"MessageDate\":\"2026-03-01T10:00:00\"}");
        awaitBackground();
        assertEquals(3, count("Messages", null));
        // Offset 0 gives just the reminder at the schedule date, while offset -1 and a missing
        // schedule give none, so there is one row in all.
        assertEquals(1, count("Reminders", "MessageID = 1 AND ScheduleDate = '2026-03-10T09:00:00'"));
        assertEquals(1, count("Reminders", null));
    }

    @Test
    public void allChatReadMarksOnlyMessagesSentToTheReaderAsRead() throws Exception {
        ArrayList<MessageEntity> messages = new ObjectMapper().readValue("[{\"Id\":1,\"ToMemberID\":5,\"MessageStatus\":2},"
                + "{\"Id\":2,\"ToMemberID\":5,\"MessageStatus\":1},{\"Id\":3,\"ToMemberID\":6,\"MessageStatus\":2}]",
                new ObjectMapper().getTypeFactory().constructCollectionType(ArrayList.class, MessageEntity.class));
        // Rows are written directly, so only allChatRead changes them.
        new SQLController(activity).insertMessages(messages);
        backgroundTask.allChatRead(5);
        awaitBackground();
        // Both rows to member 5 end at status 3, whether they held 2 or 1; the row to 6 keeps 2.
        assertEquals(2, count("Messages", "ToMemberID = 5 AND MessageStatus = 3"));
        assertEquals("2", query("SELECT MessageStatus FROM Messages WHERE Id = 3"));
    }

    @Test
    public void memberComesBackThroughAParcelAndEqualsById() throws Exception {
        Member member = new ObjectMapper().readValue("{\"Id\":4,\"FirstName\":\"Ana\",\"TagLine\":\"hey\",\"ProfilePic\":\"a.png\","
                + "\"MobileNo\":\"555\",\"CreatedOn\":\"2026-01-01\",\"Token\":\"t\",\"OnlineStatus\":1,\"AccessToken\":9,"
                + "\"WebAccessToken\":8,\"MessageDate\":\"2026-02-01\",\"Content\":\"hi\"}", Member.class);
        Parcel parcel = Parcel.obtain();
        member.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        Member copy = Member.CREATOR.createFromParcel(parcel);
        ObjectMapper mapper = new ObjectMapper();
        // Comparing the JSON text checks that every serialized field survived the round trip,
        // while equals compares by Id only, as the change to 5 shows.
        assertEquals(mapper.writeValueAsString(member), mapper.writeValueAsString(copy));
        assertEquals(member, copy);
        copy.setId(5);
        assertNotEquals(member, copy);
    }
}

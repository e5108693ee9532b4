/*
 * Keeps the app's local SQLite store. The constructor opens the database and creates every TABLES
 * entry on first run. insert turns server models into rows by having Jackson read each model's
 * fields into a column-to-value map. Batch inserts replace rows that share a primary key, while
 * the update and delete methods change rows picked by member, group or membership.
 */
package com.ralnerix.wave52.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.SignalRModels.BlockedMember;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.GroupMember;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SQLController {
    public static final String DATABASE_NAME = "wave52.db";
    /**
     * Columns are named as the models' JSON keys, so a model's fields are its row.
     */
    private static final String[] TABLES = {
            "Messages(Id INTEGER PRIMARY KEY, FromMemberID INTEGER, ToMemberID INTEGER, IsGroup INTEGER, Content TEXT,"
                    + " ContentType INTEGER, MessageDate TEXT, MessageStatus INTEGER, ScheduleDate TEXT, ScheduleOffsetDays INTEGER)",
            "Reminders(ReminderID INTEGER PRIMARY KEY AUTOINCREMENT, MessageID INTEGER, ScheduleDate TEXT)",
            "Members(Id INTEGER PRIMARY KEY, FirstName TEXT, TagLine TEXT, ProfilePic TEXT, MobileNo TEXT, CreatedOn TEXT,"
                    + " Token TEXT, OnlineStatus INTEGER, AccessToken INTEGER, WebAccessToken INTEGER, MessageDate TEXT, Content TEXT,"
                    + " MessageType INTEGER, UnReadCount INTEGER, IsAppMinimized INTEGER, DefaultChatExpiryTime INTEGER,"
                    + " CountryCode INTEGER, IsBlocked INTEGER)",
            "BlockedMembers(Id INTEGER PRIMARY KEY, FirstName TEXT)",
            "FriendGroups(Id INTEGER PRIMARY KEY, GroupName TEXT, ProfilePic TEXT)",
            "GroupMembers(GroupID INTEGER, MemberID INTEGER, PRIMARY KEY (GroupID, MemberID))",
            "Events(Id INTEGER PRIMARY KEY, Title TEXT, EventDate TEXT)"};
    /**
     * Getter and is-getter detection are off, so only the annotated fields become map keys and
     * accessors add none of their own.
     */
    private static final ObjectMapper FIELDS = new ObjectMapper()
            .setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE);
    private final SQLiteDatabase database;

    public SQLController(Context context) {
        // onCreate runs only when the file has no schema yet, so edits to TABLES take effect only
        // in a newly created database.
        database = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES)
                    db.execSQL("CREATE TABLE " + table);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Stores each model as a row of the table, replacing the row with the same key.
     */
    private void insert(String table, List<?> models) {
        // One transaction per call: if any row throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the whole batch back.
        database.beginTransaction();
        try {
            for (Object model : models) {
                // Keys are the JSON names, used unchanged as columns; a key with no matching
                // column makes insertWithOnConflict throw and aborts the batch. A boolean such as
                // IsGroup is bound as 1 or 0.
                Map<String, Object> fields = FIELDS.convertValue(model, Map.class);
                ContentValues values = new ContentValues();
                for (String column : fields.keySet())
                    values.putObject(column, fields.get(column));
                // REPLACE deletes the old row with that key before inserting, so a column missing
                // from the map is reset, not kept.
                database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void insertMessages(MessageEntity message) {
        insert("Messages", Collections.singletonList(message));
    }

    public void insertMessages(ArrayList<MessageEntity> messages) {
        insert("Messages", messages);
    }

    /**
     * Each reminder is a row of its own, so one message can have several.
     */
    public void insertReminder(MessageEntity message) {
        ContentValues values = new ContentValues();
        values.put("MessageID", message.getId());
        values.put("ScheduleDate", message.getScheduleDate());
        // Only ReminderID, from AUTOINCREMENT, is unique, so the same message and date stored
        // twice make two rows.
        database.insert("Reminders", null, values);
    }

    /**
     * Sets values on the stored messages sent to member id.
     */
    public void updateAllMessages(int id, ContentValues values) {
        // Matches ToMemberID alone, whatever IsGroup holds: id 5 with MessageStatus 3 in values
        // marks every row addressed to 5 and no other.
        database.update("Messages", values, "ToMemberID = ?", new String[]{String.valueOf(id)});
    }

    public void insertBlockedMembers(ArrayList<BlockedMember> blockedMembers) {
        insert("BlockedMembers", blockedMembers);
    }

    public void insertMembers(ArrayList<Member> members) {
        insert("Members", members);
    }

    public void updateGroup(int id, ContentValues values) {
        database.update("FriendGroups", values, "Id = ?", new String[]{String.valueOf(id)});
    }

    public int getLastMessageId() {
        // MAX over an empty table is NULL, read as 0, so callers get 0 when nothing is stored.
        return (int) DatabaseUtils.longForQuery(database, "SELECT MAX(Id) FROM Messages", null);
    }

    public int getLastGroupId() {
        return (int) DatabaseUtils.longForQuery(database, "SELECT MAX(Id) FROM FriendGroups", null);
    }

    public void insertGroups(ArrayList<FriendGroup> groups) {
        insert("FriendGroups", groups);
    }

    public void insertGroupMembers(ArrayList<GroupMember> groupMembers) {
        insert("GroupMembers", groupMembers);
    }

    /**
     * Removes the group's stored members that groupMembers no longer holds.
     */
    public void deleteExtraGrpMember(int groupId, ArrayList<GroupMember> groupMembers) {
        // args[0] binds GroupID and the member ids follow in list order, one per placeholder:
        // group 10 with members 1 and 2 gives args 10, 1, 2 and the clause GroupID = ? AND
        // MemberID NOT IN (?, ?).
        String[] args = new String[groupMembers.size() + 1];
        args[0] = String.valueOf(groupId);
        for (int i = 0; i < groupMembers.size(); i++)
            args[i + 1] = String.valueOf(groupMembers.get(i).getMemberID());
        // An empty list leaves the parentheses empty; SQLite accepts an empty IN list, so every
        // row of the group is deleted.
        String placeholders = TextUtils.join(", ", Collections.nCopies(groupMembers.size(), "?"));
        database.delete("GroupMembers", "GroupID = ? AND MemberID NOT IN (" + placeholders + ")", args);
    }

    public void insertEvents(ArrayList<Event> events) {
        insert("Events", events);
    }
}

/*
 * Chat message as exchanged with the server and stored as a Messages row. SQLController reads its
 * annotated fields, not its accessors, so every field here maps to a column. The setters let a
 * receiver restate the date, status and schedule before the row is written.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MessageEntity {

    @JsonProperty("Id")
    int Id;
    @JsonProperty("FromMemberID")
    int FromMemberID;
    @JsonProperty("ToMemberID")
    int ToMemberID;
    /**
     * Stored in the database as INTEGER 1 or 0.
     */
    @JsonProperty("IsGroup")
    boolean IsGroup;
    @JsonProperty("Content")
    String Content;
    @JsonProperty("ContentType")
    int ContentType;
    @JsonProperty("MessageDate")
    String MessageDate;
    @JsonProperty("MessageStatus")
    int MessageStatus;
    @JsonProperty("ScheduleDate")
    String ScheduleDate;
    @JsonProperty("ScheduleOffsetDays")
    int ScheduleOffsetDays;

    public int getId() {
        return Id;
    }

    public int getFromMemberID() {
        return FromMemberID;
    }

    public int getContentType() {
        return ContentType;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(String messageDate) {
        MessageDate = messageDate;
    }

    public void setMessageStatus(int messageStatus) {
        MessageStatus = messageStatus;
    }

    public String getScheduleDate() {
        return ScheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        ScheduleDate = scheduleDate;
    }

    public int getScheduleOffsetDays() {
        return ScheduleOffsetDays;
    }
}

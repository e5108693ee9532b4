/*
 * Keeps the local chat database in step with the server and with incoming messages. Two AsyncTask
 * subclasses write a received message, or a bulk read status, through SQLController off the
 * calling thread. The other public methods each build an "AccessToken=…&MemberID=…" query from
 * SessionManager preferences and POST a JSON body through NwRequest on a new Volley queue. They
 * parse the reply's scalar result, itself JSON text, with Jackson into model objects that are then
 * stored. The optional onTaskComplete callback is fired by getOldChat, getGroups, getGroupMembers
 * and syncEvents only after their data has been written, so a caller can chain sync steps on it.
 */
package com.ralnerix.wave52.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.SignalRModels.BlockedMember;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.GroupMember;
import com.ralnerix.wave52.SignalRModels.GroupResponse;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundTask {
    Context context;
    private SessionManager sessionManager;
    /**
     * Null when built with the one-argument constructor; every call site below checks it before
     * calling complete().
     */
    public OnTaskComplete onTaskComplete;
    /**
     * Shared by the network callbacks below; both async tasks assign a new SQLController to this
     * field before writing, so later callbacks use whichever instance was assigned last.
     */
    private SQLController sqlController;

    /**
     * SessionManager and SQLController are built once here, and the callback is kept for the sync
     * methods that report completion.
     */
    public BackgroundTask(Context context, OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
        this.context = context;
        sessionManager = new SessionManager(context);
        sqlController = new SQLController(context);
    }

    /**
     * Leaves onTaskComplete null, so no sync step started from this instance signals completion.
     */
    public BackgroundTask(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
        sqlController = new SQLController(context);
    }

    /**
     * Signals that one sync step has stored its data; it is not called on failure paths such as a
     * rejected or unparsable response.
     */
    public interface OnTaskComplete {
        public void complete();
    }

    public void receiveMessage(MessageEntity messageEntity) {
        // The entity goes to the task's constructor and execute() gets no arguments, so
        // doInBackground works on the field, not on its params.
        new receiveMessageAsync(messageEntity).execute();
    }

    /**
     * Writes one incoming message, plus any reminders it schedules, to the database on a
     * background thread.
     */
    private class receiveMessageAsync extends AsyncTask<MessageEntity, Void, Void> {
        MessageEntity messageEntity;

        public receiveMessageAsync(MessageEntity messageEntity) {
            this.messageEntity = messageEntity;
        }

        @Override
        protected Void doInBackground(MessageEntity... params) {
            Log.e("receive message", "inserted");
            // Replaces the shared sqlController field before writing.
            sqlController = new SQLController(context);
            // The message date is passed through Util.getDate before storage, and the status is
            // set to 2, the value that allChatRead later replaces with 3.
            messageEntity.setMessageDate(Util.getDate(messageEntity.getMessageDate()));
            messageEntity.setMessageStatus(2);
            sqlController.insertMessages(messageEntity);
            // A reminder is stored only when a schedule date exists and the offset is not -1. An
            // offset of 0 gives one reminder for the schedule date, while any positive offset,
            // such as 3, also adds a second reminder one day earlier.
            if (messageEntity.getScheduleDate() != null && messageEntity.getScheduleOffsetDays() != -1) {
                sqlController.insertReminder(messageEntity);
                if (messageEntity.getScheduleOffsetDays() > 0) {
                    // The schedule date is parsed with the same pattern it is written back in,
                    // shifted back one day and set on the same entity. After this step the entity
                    // carries the earlier date, and the second insertReminder call stores that.
                    Date dayAgo = Util.addDays(Util.convertToDate(messageEntity.getScheduleDate(), "yyyy-MM-dd'T'HH:mm:ss"), -1);
                    messageEntity.setScheduleDate(Util.convertDateToString(dayAgo, "yyyy-MM-dd'T'HH:mm:ss"));
                    sqlController.insertReminder(messageEntity);
                }
            }
            return null;
        }
    }

    public void allChatRead(int readerId) {
        // Runs the status update off the calling thread; the id comes from the constructor, not
        // from execute().
        new allChatReadAsync(readerId).execute();
    }

    private class allChatReadAsync extends AsyncTask<Integer, Void, Void> {
        int id;

        public allChatReadAsync(Integer id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Like receiveMessageAsync, this overwrites the shared sqlController field.
            sqlController = new SQLController(context);
            ContentValues values = new ContentValues();
            // Status 3 is written to every message that updateAllMessages matches for this id,
            // overwriting the 2 set when a message was received.
            values.put("MessageStatus", 3);
            sqlController.updateAllMessages(id, values);
            return null;
        }
    }

    public void getBlockedMemberList() {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Both the access token and the member id are read as int preferences and sent in the
        // query string; every network method below repeats this pattern.
        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url = sessionManager.getServerUrl() + "myblockedcontacts?" + token;
        // Each call creates and starts its own Volley queue, and the reply is always deserialized
        // as LoginResponse whatever the endpoint.
        NwRequest<LoginResponse> friendRequest = new NwRequest<>(context, requestQueue, LoginResponse.class);
        friendRequest.loadDataWithoutDialog(Request.Method.POST, new JSONObject(), url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object result, String message) {
                // When NwRequest hands back a null result, the callback does nothing, not even a
                // toast.
                if (result != null) {
                    final ObjectMapper objectMapper = new ObjectMapper();
                    LoginResponse serviceResponse = (LoginResponse) result;
                    Log.e("block response", "" + serviceResponse.getScalarResult());
                    if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                        TypeReference<ArrayList<BlockedMember>> typeRef = new TypeReference<ArrayList<BlockedMember>>() {
                        };
                        try {
                            // The scalar result is JSON text, so it is read a second time into
                            // BlockedMember objects. An empty array writes nothing, and a parse
                            // error is only printed.
                            ArrayList<BlockedMember> blockedMembers = objectMapper.readValue(serviceResponse.getScalarResult(), typeRef);
                            if (blockedMembers.size() > 0)
                                sqlController.insertBlockedMembers(blockedMembers);
                            Log.e("block response", "size " + blockedMembers.size());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Shows the server's message when the success flag is false or the scalar
                        // result is missing; a null message shows as the text null because of the
                        // "" prefix.
                        Toast.makeText(context, "" + serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    public void getMemberDetail(List<Integer> memberList) {

        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url1 = sessionManager.getServerUrl() + "members?" + token;
        // Ids are sent as {"idList":[...]} in list order; an empty list still sends an empty
        // array.
        final JSONArray id = new JSONArray();
        for (int i = 0; i < memberList.size(); i++) {
            id.put(memberList.get(i));
        }
        JSONObject contacts = new JSONObject();
        try {
            contacts.put("idList", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a connection the method returns silently, with no alert.
        if (Util.isConnectingToInternet(context)) {
            RequestQueue dataQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, dataQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, contacts, url1, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    Log.e("result", " " + result);
                    if (result != null) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        LoginResponse serviceResponse = (LoginResponse) result;
                        // Parsing needs both a non-null scalar result and the success flag; if
                        // either fails, the server message is shown instead.
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            Log.e("memebers list", "sucess " + serviceResponse.getIsSuccess());
                            TypeReference<ArrayList<Member>> typeRef = new TypeReference<ArrayList<Member>>() {
                            };
                            try {
                                ArrayList<Member> members = objectMapper.readValue(serviceResponse.getScalarResult(), typeRef);
                                // All returned members are stored with no size check, so an empty
                                // array still reaches insertMembers.
                                sqlController.insertMembers(members);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else
                            Toast.makeText(context, serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    public void getGroupDetail(List<Integer> groupList) {

        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url1 = sessionManager.getServerUrl() + "grouplist?" + token;
        // Builds the same idList body as getMemberDetail, here holding group ids.
        final JSONArray id = new JSONArray();
        for (int i = 0; i < groupList.size(); i++) {
            id.put(groupList.get(i));
        }
        JSONObject contacts = new JSONObject();
        try {
            contacts.put("idList", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue dataQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, dataQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, contacts, url1, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    Log.e("result", " " + result);
                    if (result != null) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        LoginResponse serviceResponse = (LoginResponse) result;
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            Log.e("memebers list", "sucess " + serviceResponse.getIsSuccess());
                            TypeReference<ArrayList<FriendGroup>> typeRef = new TypeReference<ArrayList<FriendGroup>>() {
                            };
                            try {
                                ArrayList<FriendGroup> groups = objectMapper.readValue(serviceResponse.getScalarResult(), typeRef);
                                ContentValues values;
                                // Only the name and picture are updated for each returned group
                                // id, and groups missing from the reply are left as they are. A
                                // new ContentValues for each group keeps one group's fields out of
                                // the next update.
                                for (FriendGroup friendGroup : groups) {
                                    values = new ContentValues();
                                    values.put("GroupName", friendGroup.getGroupName());
                                    values.put("ProfilePic", friendGroup.getProfilePic());
                                    sqlController.updateGroup(friendGroup.getId(), values);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else
                            Toast.makeText(context, serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    /*chat*/
    public void getOldChat(int msgid) {
        Log.e(getClass().getSimpleName(), "getold chat");
        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url = sessionManager.getServerUrl() + "chats?" + token;
        JSONObject contacts = new JSONObject();
        try {
            // msgid is sent as lastMessageID; the recursive call below feeds the id of each page's
            // last entry back in here.
            contacts.put("fromMemberID", sessionManager.getIntPref("memberId"));
            contacts.put("lastMessageID", msgid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only this method and deleteAllChat alert the user when offline; the other network
        // methods either skip silently or, in getBlockedMemberList and syncEvents, send without
        // checking.
        if (Util.isConnectingToInternet(context)) {
            RequestQueue messageQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, messageQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, contacts, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    if (result != null) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        LoginResponse serviceResponse = (LoginResponse) result;
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            ArrayList<MessageEntity> messageEntities = null;
                            try {
                                TypeReference<ArrayList<MessageEntity>> typeRef = new TypeReference<ArrayList<MessageEntity>>() {
                                };
                                messageEntities = objectMapper.readValue(serviceResponse.getScalarResult(), typeRef);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // If parsing failed, the method stops here and onTaskComplete is never
                            // called for this sync.
                            if (messageEntities == null)
                                return;
                            if (messageEntities.size() > 0) {
                                ArrayList<MessageEntity> messagelist = new ArrayList<>();
                                // own messages are skipped unless their content type is 1
                                for (MessageEntity messageEntity : messageEntities) {
                                    if (messageEntity.getFromMemberID() != sessionManager.getIntPref("memberId") || messageEntity.getContentType() == 1)
                                        messagelist.add(messageEntity);
                                }
                                // Stores only the filtered list, which can be empty if every
                                // message on the page was filtered out.
                                sqlController.insertMessages(messagelist);
                            }
                            // a full page of 50 means more messages may follow
                            if (messageEntities.size() < 50) {
                                // Paging stops at the first page with fewer than 50 entries. For
                                // example, 120 messages arrive as pages of 50, 50 and 20 over
                                // three requests, and complete() runs once, after the third.
                                // Exactly 100 messages also take three requests, the last
                                // returning zero.
                                if (onTaskComplete != null)
                                    onTaskComplete.complete();
                            } else
                                getOldChat(messageEntities.get(messageEntities.size() - 1).getId());
                        } else {
                            // A rejected page shows the message and ends paging without calling
                            // onTaskComplete.
                            Toast.makeText(context, "" + serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else
            Util.showAlertDialog(context, "No Internet Connection", "You don't have internet connection.");
    }

    /**
     * Asks the server to clear the whole conversation with ToMemberID, or with a group when
     * isGroup is true. Nothing local is deleted here, and the reply is only shown.
     */
    public void deleteAllChat(int ToMemberID, Boolean isGroup) {
        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url = sessionManager.getServerUrl() + "deletefullchat?" + token;
        final JSONArray deletedMessageIds = new JSONArray();
        JSONObject contacts = new JSONObject();
        try {

            contacts.put("toMemberID", ToMemberID);
            contacts.put("isGroup", isGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue dataQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, dataQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, contacts, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    Log.e("unblock result", " " + result);
                    if (result != null) {
                        LoginResponse serviceResponse = (LoginResponse) result;
                        // The server message is shown whether the deletion succeeded or not, and
                        // onTaskComplete is not used.
                        Toast.makeText(context, serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else
            Util.showAlertDialog(context, "No Internet Connection", "You don't have internet connection.");
    }

    /*for syncs*/
    public void getGroups() {
        // The last group id known locally is read on the calling thread before the request and
        // sent as lastGroupID.
        int groupid = sqlController.getLastGroupId();
        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url = sessionManager.getServerUrl() + "groups?" + token;
        JSONObject contacts = new JSONObject();
        try {
            contacts.put("lastGroupID", groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue dataQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, dataQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, contacts, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    if (result != null) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        LoginResponse serviceResponse = (LoginResponse) result;
                        Log.e("group response", "" + serviceResponse.getScalarResult());
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            GroupResponse response = null;
                            try {
                                // The reply is one object holding both Groups and GroupMembers.
                                // Groups are inserted before members, and complete() runs only if
                                // parsing and both inserts get through without an IOException.
                                response = objectMapper.readValue(serviceResponse.getScalarResult(), GroupResponse.class);
                                sqlController.insertGroups(response.Groups);
                                sqlController.insertGroupMembers(response.GroupMembers);
                                if (onTaskComplete != null)
                                    onTaskComplete.complete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else
                            Toast.makeText(context, "" + serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    public void getGroupMembers(final int groupId) {
        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url = sessionManager.getServerUrl() + "groupmembers?" + token;
        JSONObject contacts = new JSONObject();
        try {
            contacts.put("groupID", groupId);
            // getConnections is always sent as false from here.
            contacts.put("getConnections", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue dataQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, dataQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, contacts, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String message) {
                    Log.e("result", " " + result);
                    if (result != null) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        LoginResponse serviceResponse = (LoginResponse) result;
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            Log.e("memebers list", "sucess " + serviceResponse.getIsSuccess());
                            TypeReference<ArrayList<GroupMember>> typeRef = new TypeReference<ArrayList<GroupMember>>() {
                            };
                            try {
                                ArrayList<GroupMember> groupMembers = objectMapper.readValue(serviceResponse.getScalarResult(), typeRef);
                                // An empty reply leaves local members untouched, because neither
                                // the insert nor deleteExtraGrpMember runs, yet complete() is
                                // still called below.
                                if (groupMembers.size() > 0) {
                                    sqlController.insertGroupMembers(groupMembers);
                                    // Receives the group id and the same fetched list, after that
                                    // list has been inserted.
                                    sqlController.deleteExtraGrpMember(groupId, groupMembers);
                                }
                                if (onTaskComplete != null)
                                    onTaskComplete.complete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else
                            Toast.makeText(context, serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    public void syncEvents() {
        final JSONObject object = new JSONObject();
        try {
            // lastEventID is fixed at 0 here, unlike getGroups, which sends a stored id.
            object.put("lastEventID", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        final String url = sessionManager.getServerUrl() + "events?" + token;
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, requestQueue, LoginResponse.class);
        LoginRequest.loadDataWithoutDialog(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object result, String message) {
                if (result != null) {
                    LoginResponse loginResponse = (LoginResponse) result;
                    // A failed response shows no toast here. A success with a null scalar result
                    // becomes an empty list, so insertEvents can receive zero events, and
                    // complete() still runs.
                    if (loginResponse.getIsSuccess()) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        TypeReference<ArrayList<Event>> typeRef = new TypeReference<ArrayList<Event>>() {
                        };
                        try {
                            ArrayList<Event> events = loginResponse.getScalarResult() == null ? new ArrayList<>() : objectMapper.readValue(loginResponse.getScalarResult(), typeRef);
                            // A local SQLController is created here instead of using the shared
                            // field.
                            SQLController sqlController = new SQLController(context);
                            sqlController.insertEvents(events);
                            if (onTaskComplete!=null)
                                onTaskComplete.complete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}

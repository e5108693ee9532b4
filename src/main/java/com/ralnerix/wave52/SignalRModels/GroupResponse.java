/*
 * Reply that carries groups and their membership pairs together, each list stored in its own
 * table.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class GroupResponse {

    @JsonProperty("Groups")
    public ArrayList<FriendGroup> Groups;
    @JsonProperty("GroupMembers")
    public ArrayList<GroupMember> GroupMembers;
}

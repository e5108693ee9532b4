/*
 * One group-membership pair, stored in GroupMembers and keyed by both ids together.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMember {

    @JsonProperty("GroupID")
    int GroupID;
    @JsonProperty("MemberID")
    int MemberID;

    public int getMemberID() {
        return MemberID;
    }
}

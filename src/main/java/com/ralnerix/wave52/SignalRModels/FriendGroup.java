/*
 * Chat group from the server; the annotated fields become a FriendGroups row, and the getters give
 * read access to its id, name and picture.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FriendGroup {

    @JsonProperty("Id")
    int Id;
    @JsonProperty("GroupName")
    String GroupName;
    @JsonProperty("ProfilePic")
    String ProfilePic;

    public int getId() {
        return Id;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getProfilePic() {
        return ProfilePic;
    }
}

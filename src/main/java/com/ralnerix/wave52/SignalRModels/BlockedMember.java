/*
 * Blocked contact as read from the server, stored as a BlockedMembers row.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BlockedMember {

    @JsonProperty("Id")
    int Id;
    @JsonProperty("FirstName")
    String FirstName;
}

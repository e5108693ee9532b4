/*
 * Calendar event from the server, its three fields stored as an Events row.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Event {

    @JsonProperty("Id")
    int Id;
    @JsonProperty("Title")
    String Title;
    @JsonProperty("EventDate")
    String EventDate;
}

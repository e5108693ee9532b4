package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponse {

    @JsonProperty("IsSuccess")
    boolean IsSuccess;
    @JsonProperty("Message")
    String Message;
    /**
     * JSON text of the call's result, read again into the model the call returns.
     */
    @JsonProperty("ScalarResult")
    String ScalarResult;

    public boolean getIsSuccess() {
        return IsSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public String getScalarResult() {
        return ScalarResult;
    }
}

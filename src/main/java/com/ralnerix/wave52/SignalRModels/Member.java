/*
 * Holds one chat member's profile and latest-message summary, filled from JSON through Jackson's
 * @JsonProperty keys and passed between Android components as a Parcelable. Only twelve fields
 * cross a Parcel: writeToParcel writes them and the Parcel constructor reads them back in the same
 * order, so every other field comes back at its Java default. Identity is the Id alone, so a list
 * or set treats a freshly received copy as the same member.
 */
package com.ralnerix.wave52.SignalRModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Member implements Parcelable {

    @JsonProperty("Id")
    int Id;
    @JsonProperty("FirstName")
    String FirstName;
    @JsonProperty("TagLine")
    String TagLine;
    @JsonProperty("ProfilePic")
    String ProfilePic;
    @JsonProperty("MobileNo")
    String MobileNo = "";
    @JsonProperty("CreatedOn")
    String CreatedOn;
    @JsonProperty("Token")
    String Token;
    @JsonProperty("OnlineStatus")
    int OnlineStatus;
    @JsonProperty("AccessToken")
    int AccessToken;
    @JsonProperty("WebAccessToken")
    int WebAccessToken;
    @JsonProperty("MessageDate")
    String MessageDate;
    @JsonProperty("Content")
    String Content;

    /**
     * Not written to the Parcel, so a Member rebuilt from one reports 0 here.
     */
    @JsonProperty("MessageType")
    public int MessageType;



    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        MessageType = messageType;
    }

    public Member() {
    }

    /**
     * Reads must mirror writeToParcel exactly: one int, six strings, three ints, two strings. A
     * Parcel carries no field names, so adding or reordering a field on only one side shifts every
     * later value into the wrong field.
     */
    protected Member(Parcel in) {
        Id = in.readInt();
        FirstName = in.readString();
        TagLine = in.readString();
        ProfilePic = in.readString();
        MobileNo = in.readString();
        CreatedOn = in.readString();
        Token = in.readString();
        OnlineStatus = in.readInt();
        AccessToken = in.readInt();
        WebAccessToken = in.readInt();
        MessageDate = in.readString();
        Content = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild Members, and arrays of them, from a
     * Parcel; it delegates to the protected constructor.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
    @JsonProperty("UnReadCount")
    private int UnReadCount;

    public int getUnReadCount() {
        return UnReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        UnReadCount = unReadCount;
    }

    /**
     * Has no JsonProperty and is not parceled; toggleChecked flips it in place, so false becomes
     * true on the first call and false again on the second.
     */
    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        this.checked = !this.checked ;
    }



    /**
     * Boxed Boolean, so it stays null when the JSON omits the key and getAppMinimized then returns
     * null; callers must check for null before unboxing.
     */
    @JsonProperty("IsAppMinimized")
    public Boolean IsAppMinimized;

    @JsonProperty("DefaultChatExpiryTime")
    public int DefaultChatExpiryTime;

    public int getDefaultChatExpiryTime() {
        return DefaultChatExpiryTime;
    }

    public void setDefaultChatExpiryTime(int defaultChatExpiryTime) {
        DefaultChatExpiryTime = defaultChatExpiryTime;
    }

    public Boolean getAppMinimized() {
        return IsAppMinimized;
    }

    public void setAppMinimized(Boolean appMinimized) {
        IsAppMinimized = appMinimized;
    }

    @JsonProperty("CountryCode")
    int CountryCode;

    public int getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(int countryCode) {
        CountryCode = countryCode;
    }

    /**
     * Also boxed, so getIsBlocked can return null as well as true or false.
     */
    @JsonProperty("IsBlocked")
    public Boolean IsBlocked;

    public Boolean getIsBlocked() {
        return IsBlocked;
    }

    public void setIsBlocked(Boolean isBlocked) {
        IsBlocked = isBlocked;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(String messageDate) {
        MessageDate = messageDate;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getTagLine() {
        return TagLine;
    }

    public void setTagLine(String tagLine) {
        TagLine = tagLine;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getOnlineStatus() {
        return OnlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        OnlineStatus = onlineStatus;
    }

    public int getWebAccessToken() {
        return WebAccessToken;
    }

    public void setWebAccessToken(int webAccessToken) {
        WebAccessToken = webAccessToken;
    }

    public int getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(int accessToken) {
        AccessToken = accessToken;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads back; keep the two lists in
        // step.
        dest.writeInt(Id);
        dest.writeString(FirstName);
        dest.writeString(TagLine);
        dest.writeString(ProfilePic);
        dest.writeString(MobileNo);
        dest.writeString(CreatedOn);
        dest.writeString(Token);
        dest.writeInt(OnlineStatus);
        dest.writeInt(AccessToken);
        dest.writeInt(WebAccessToken);
        dest.writeString(MessageDate);
        dest.writeString(Content);
    }


    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof Member)) {
            return false;
        }
        Member member = (Member)o;
        // Only Id is compared, so two Members with different names or content but the same Id are
        // equal.
        return this.Id == member.Id;
    }

    @Override
    public int hashCode() {
        // Follows equals, so hash sets and maps also find a refreshed copy by its Id.
        return Id;
    }

    /**
     * Neither a JSON property nor parceled; it changes only through setAdapterPos and is 0 until
     * then, including after unparceling.
     */
    private int adapterPos;

    public int getAdapterPos() {
        return adapterPos;
    }

    public void setAdapterPos(int adapterPos) {
        this.adapterPos = adapterPos;
    }
}

/*
 * One referral held as a plain value: an id, a username and a full name. They are read from a JSON
 * object, and written to and read from a Parcel in one fixed order.
 */
package com.rensaro.datingapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

// A referral as referrals.get sends it; Parcelable, so the list is kept in the saved state.
public class ReferralItem implements Parcelable {

    private long id;
    private String username, fullname;

    public ReferralItem(JSONObject jsonData) {
        // The opt getters never throw; a missing key gives 0 for the id and an empty string for a
        // name.
        id = jsonData.optLong("id");
        username = jsonData.optString("username");
        fullname = jsonData.optString("fullname");
    }

    protected ReferralItem(Parcel in) {
        // Must read in the order writeToParcel writes (id, username, fullname). Changing one side
        // without the other shifts every field.
        id = in.readLong();
        username = in.readString();
        fullname = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(username);
        dest.writeString(fullname);
    }

    public static final Creator<ReferralItem> CREATOR = new Creator<ReferralItem>() {
        @Override
        public ReferralItem createFromParcel(Parcel in) {
            return new ReferralItem(in);
        }

        @Override
        public ReferralItem[] newArray(int size) {
            return new ReferralItem[size];
        }
    };
}

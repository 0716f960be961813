/*
 * One refill entry, holding its credit count and date. It is built from a JSON object and carried
 * through a Parcel field by field.
 */
package com.rensaro.datingapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

// A refill as refillHistory.get sends it; Parcelable, so the list is kept in the saved state.
public class RefillItem implements Parcelable {

    private int credits;
    private String date;

    public RefillItem(JSONObject jsonData) {
        // A missing key gives 0 credits or an empty date rather than an exception.
        credits = jsonData.optInt("credits");
        date = jsonData.optString("date");
    }

    protected RefillItem(Parcel in) {
        // Must mirror writeToParcel: the int first, then the string.
        credits = in.readInt();
        date = in.readString();
    }

    public int getCredits() {
        return credits;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(credits);
        dest.writeString(date);
    }

    public static final Creator<RefillItem> CREATOR = new Creator<RefillItem>() {
        @Override
        public RefillItem createFromParcel(Parcel in) {
            return new RefillItem(in);
        }

        @Override
        public RefillItem[] newArray(int size) {
            return new RefillItem[size];
        }
    };
}

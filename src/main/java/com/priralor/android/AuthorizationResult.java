/*
 * Parcelable holder for a single token string, so it can travel inside an Intent or Bundle; the
 * no-argument constructor plus setToken builds it, and CREATOR rebuilds it from a Parcel.
 */
package com.priralor.android;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorizationResult implements Parcelable {

    private String token;

    public AuthorizationResult() {
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
    }



    /**
     * Must read fields in exactly the order writeToParcel writes them.
     */
    protected AuthorizationResult(Parcel in) {
        this.token = in.readString();
    }

    public static final Creator<AuthorizationResult> CREATOR = new Creator<AuthorizationResult>() {
        @Override
        public AuthorizationResult createFromParcel(Parcel source) {
            return new AuthorizationResult(source);
        }

        @Override
        public AuthorizationResult[] newArray(int size) {
            return new AuthorizationResult[size];
        }
    };
}

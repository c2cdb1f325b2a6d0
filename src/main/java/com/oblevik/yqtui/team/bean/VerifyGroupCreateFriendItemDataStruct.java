/*
 * Friend item that can pass between Android components as a Parcelable. writeToParcel writes the
 * five fields in a fixed order, and the private Parcel constructor reads them back in that same
 * order. CREATOR is the static field the platform looks up to rebuild single instances and arrays.
 */
package com.oblevik.yqtui.team.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyGroupCreateFriendItemDataStruct implements Parcelable{
    public int iUserId;
    public String strUserHead;
    public String strUserNick;
    public String strUserMobile;
    public int iCreditType;

    public VerifyGroupCreateFriendItemDataStruct(int iUserId, String strUserHead, String strUserNick, String strUserMobile, int iCreditType) {
        this.iUserId = iUserId;
        this.strUserHead = strUserHead;
        this.strUserNick = strUserNick;
        this.strUserMobile = strUserMobile;
        this.iCreditType = iCreditType;
    }

    /**
     * The reads must mirror writeToParcel exactly: an int, three Strings, then an int. Changing
     * one side without the other shifts every later field.
     */
    private VerifyGroupCreateFriendItemDataStruct(Parcel in) {
        this.iUserId = in.readInt();
        this.strUserHead = in.readString();
        this.strUserNick = in.readString();
        this.strUserMobile = in.readString();
        this.iCreditType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iUserId);
        dest.writeString(this.strUserHead);
        dest.writeString(this.strUserNick);
        dest.writeString(this.strUserMobile);
        dest.writeInt(this.iCreditType);
    }

    public static final Parcelable.Creator<VerifyGroupCreateFriendItemDataStruct> CREATOR = new Creator<VerifyGroupCreateFriendItemDataStruct>() {

        @Override
        public VerifyGroupCreateFriendItemDataStruct createFromParcel(Parcel in) {
            return new VerifyGroupCreateFriendItemDataStruct(in);
        }

        @Override
        public VerifyGroupCreateFriendItemDataStruct[] newArray(int size) {
            return new VerifyGroupCreateFriendItemDataStruct[size];
        }
    };
}

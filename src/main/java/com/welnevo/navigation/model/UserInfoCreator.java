/*
 * Rebuilds UserInfo objects from a Parcel through its Parcel constructor and allocates UserInfo
 * arrays.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserInfoCreator implements Parcelable.Creator<UserInfo> {
    public UserInfo createFromParcel(Parcel source) {return new UserInfo(source);}
    public UserInfo[] newArray(int size) {return new UserInfo[size];}
}

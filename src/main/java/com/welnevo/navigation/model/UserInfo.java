/*
 * Holds the logged-in user's id, name, login, e-mail and phone and passes them between components
 * as a Parcelable; the id is parcelled but has no getter.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user's profile as the server reports it.
 */
public class UserInfo implements Parcelable {

    public static final Creator<UserInfo> CREATOR = new UserInfoCreator();
    private String id;
    private String name;
    private String login;
    private String email;
    private String phone;

    public UserInfo(String id, String name, String login, String email, String phone) {
        this.id = id;
        this.name = name;
        this.login = login;
        this.email = email;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five strings in a fixed order, and the Parcel constructor must read them back in
        // that same order. Because every field is a string, a mismatch would not fail; it would
        // silently swap values, such as email and phone.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(login);
        dest.writeString(email);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected UserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        login = in.readString();
        email = in.readString();
        phone = in.readString();
    }
}

/*
 * Carries a list of strings and parcels it with writeStringList and createStringArrayList.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Selection2 implements Parcelable {
    /**
     * The initializer runs before either constructor body, and both bodies replace the list, so a
     * null argument or a null parcelled list leaves items null.
     */
    private ArrayList<String> items = new ArrayList<>();

    protected Selection2(Parcel in) {
        items = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Selection2> CREATOR = new SelectionCreator2();


    public Selection2(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}

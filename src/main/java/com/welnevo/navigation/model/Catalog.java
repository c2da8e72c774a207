/*
 * Holds a named catalog with its parameter list, its groups and a current code, and moves all five
 * fields through an Android Parcel. The current code, set through setCode, selects a group by key
 * through findGroup. The parameter and group lists are created on first use by getParameters and
 * addGroup, so getGroups can still return null when no group has been added.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds report parameters and schemes (groups). The code selects the current scheme through
 * findGroup.
 */
public class Catalog implements Parcelable {
    private String id;
    private String name;
    private ArrayList<Parameter> parameters;
    private ArrayList<Group> groups;

    private String code;

    public Catalog(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public void setParameters(ArrayList<Parameter> parameters) {
        this.parameters = parameters;
    }

    public ArrayList<Parameter> getParameters() {
        // The list is created on the first call and stored, so items a caller adds to the returned
        // list stay in the catalog.
        if (parameters == null) {
            this.parameters = new ArrayList<>();
        }

        return parameters;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    // Returns the group whose key equals the current code, or null when none does.
    public Group findGroup() {
        // indexOf compares a key-only probe against each element through Group.equals, so value
        // and entries play no part; for example, code "2" finds the group built as Group("2",
        // "Daily").
        int index = groups == null ? -1 : groups.indexOf(new Group(code));

        return index < 0 ? null : groups.get(index);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Order is id, name, code, parameters, groups, matching writeToParcel.
     */
    protected Catalog(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        parameters = in.createTypedArrayList(Parameter.CREATOR);
        groups = in.createTypedArrayList(Group.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        // writeTypedList and createTypedArrayList keep a null list as null, so a catalog without
        // groups comes back with groups still null.
        dest.writeTypedList(parameters);
        dest.writeTypedList(groups);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Catalog> CREATOR = new CatalogCreator();

    public void addGroup(Group group) {
        // The list is created lazily, so it exists only once the first group is added.
        if (groups == null) {
            groups = new ArrayList<>();
        }

        groups.add(group);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }
}

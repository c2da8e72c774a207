/*
 * Node of a folder tree that carries a label, a backslash-joined path and child folders, and
 * parcels all of them. The children constructor makes a root whose path is just its label, while
 * the parentPath constructor appends a backslash and the label and starts with an empty child
 * list. If reading the children from a Parcel throws, children becomes null, which getChildCount
 * and hasChildren treat as having no children.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Folder implements Parcelable {
    private String id;
    private String label;
    private String path;
    private ArrayList<Folder> children;


    public Folder(String id, String label, ArrayList<Folder> children) {
        this.id = id;
        this.label = label;
        this.children = children;

        this.path = label;
    }

    public Folder(String id, String label, String parentPath) {
        this.id = id;
        this.label = label;

        // For parent path "Root" and label "Trucks", this gives "Root\Trucks".
        this.path = parentPath + "\\" + label;

        this.children = new ArrayList<>();
    }

    protected Folder(Parcel in) {
        id = in.readString();
        label = in.readString();
        path = in.readString();

        try {
            children = new ArrayList<>();
            in.readList(children, Folder.class.getClassLoader());
        } catch (Exception ex) {
            ex.printStackTrace();
            children = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(path);
        // writeList writes each child through its own writeToParcel, so nested folders travel
        // recursively.
        dest.writeList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Folder> CREATOR = new FolderCreator();

    public void setChildren(ArrayList<Folder> children) {
        this.children = children;
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    public ArrayList<Folder> getChildren() {
        return children;
    }
}

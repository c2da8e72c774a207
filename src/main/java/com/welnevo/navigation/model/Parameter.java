package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A report parameter: its name, label, type ("TimeSpan", "Double", "Int32", "Boolean",
 * "NavVariant"), current value and, for NavVariant, the options to choose from. toString gives the
 * form the report request sends in "attr": the name, a colon and the URL-encoded value.
 */
public class Parameter implements Parcelable {

    public static final Creator<Parameter> CREATOR = new ParameterCreator();
    private String name;
    public String label;
    public String type;
    public String value;
    public ArrayList<Zone> options = new ArrayList<>();

    public Parameter(String name, String label, String type, String value) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public void addOption(Zone option) {
        options.add(option);
    }

    /**
     * Takes an EditText's text or a chosen option's id.
     */
    public void setValue(CharSequence text) {
        value = text.toString();
    }

    /**
     * Booleans are written as "True" and "False", the form the server gives as defaults.
     */
    public void setValue(boolean checked) {
        value = checked ? "True" : "False";
    }

    @Override
    public String toString() {
        try {
            return name + ":" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Parameter(Parcel in) {
        name = in.readString();
        label = in.readString();
        type = in.readString();
        value = in.readString();
        options = in.createTypedArrayList(Zone.CREATOR);
    }
}

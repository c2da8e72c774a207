/*
 * Holds one map item's id, title, type code, position, speed, fuel, garage number, texts, a list
 * of Route steps and a last packet time. The type code picks a drawable icon once, at
 * construction, through updateIcon. writeToParcel and the Parcel constructor move every field
 * except the last packet time, in one fixed order. Equality and hashing depend on the id alone, so
 * two waypoints with the same id are interchangeable in lists and hash sets.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnevo.navigation.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Waypoint implements Parcelable {
    private String id;
    private String title;
    private String garageNumber;
    /**
     * Drawable resource id chosen from code by updateIcon; it is also parcelled as a value, so a
     * restored waypoint keeps its icon without recomputing it.
     */
    private int iconRes;
    private LatLng position;
    private float speed;
    private String subtitle;
    private String note;
    private String extra;
    private String code;
    private int fuel;

    /**
     * Returns null until setSteps is called or a parcelled list is restored.
     */
    public ArrayList<Route> getSteps() {
        return steps;
    }

    private ArrayList<Route> steps;

    private DateTime lastPacketTime;

    /**
     * The raw string is converted by DateTime.parse, so the stored time is whatever that
     * parser yields.
     */
    public void setLastPacketTime(String lastPacketTime) {
        this.lastPacketTime = DateTime.parse(lastPacketTime);
    }

    public Waypoint(String id, String title, String code) {
        this.id = id;
        this.title = title;
        this.code = code;
        // Starts at latitude 0, longitude 0, so getPosition returns a value before any setPosition
        // call.
        position = new LatLng(0,0);
        // This call must come after code is assigned, because updateIcon switches on code; a null
        // code makes the String switch throw NullPointerException.
        updateIcon();
    }

    // Maps the type code to its marker icon; unknown codes use ic_tp0.
    private void updateIcon() {
        int icon;
        // A String switch matches exact text, so "3" gives ic_tp3, while " 3", "03" or "16" fall
        // to the default ic_tp0.
        switch (code) {
            case "0":
                icon = R.drawable.ic_tp0;
                break;

            case "1":
                icon = R.drawable.ic_tp1;
                break;

            case "2":
                icon = R.drawable.ic_tp2;
                break;

            case "3":
                icon = R.drawable.ic_tp3;
                break;

            case "4":
                icon = R.drawable.ic_tp4;
                break;

            case "5":
                icon = R.drawable.ic_tp5;
                break;

            case "6":
                icon = R.drawable.ic_tp6;
                break;

            case "7":
                icon = R.drawable.ic_tp7;
                break;

            case "8":
                icon = R.drawable.ic_tp8;
                break;

            case "9":
                icon = R.drawable.ic_tp9;
                break;

            case "10":
                icon = R.drawable.ic_tp10;
                break;

            case "11":
                icon = R.drawable.ic_tp11;
                break;

            case "12":
                icon = R.drawable.ic_tp12;
                break;

            case "13":
                icon = R.drawable.ic_tp13;
                break;

            case "14":
                icon = R.drawable.ic_tp14;
                break;

            case "15":
                icon = R.drawable.ic_tp15;
                break;

            default:
                icon = R.drawable.ic_tp0;
        }

        // code is assigned only in the constructors, so the icon chosen here stays in step with
        // the code for the object's whole life.
        iconRes = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getGarageNumber() {
        return garageNumber;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getId() {
        return id;
    }

    public DateTime getLastPacketTime() {
        return lastPacketTime;
    }

    public String getTitle() {
        return title;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean hasSteps() {
        // An empty list also gives true; only a null list, as left by the three-argument
        // constructor, gives false.
        return steps != null;
    }

    @Override
    public String toString() {
        return title;
    }



    /**
     * Field order must match writeToParcel exactly. The last packet time is not parcelled, so a
     * restored waypoint has a null one.
     */
    protected Waypoint(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        garageNumber = in.readString();
        note = in.readString();
        extra = in.readString();
        code = in.readString();
        // The icon id is read as stored rather than recomputed from code, so it must stay right
        // after code to match the write order.
        iconRes = in.readInt();
        position = in.readParcelable(LatLng.class.getClassLoader());
        // Speed is written as a double and narrowed back to float, matching the write side.
        speed = (float) in.readDouble();
        fuel = in.readInt();
        // A null steps list written by writeTypedList comes back as null, so hasSteps stays false
        // after a round trip.
        steps = in.createTypedArrayList(Route.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(garageNumber);
        dest.writeString(note);
        dest.writeString(extra);
        dest.writeString(code);
        dest.writeInt(iconRes);
        dest.writeParcelable(position, 0);
        // Widening a float to double is exact, and the read side narrows it back, so the speed
        // survives unchanged.
        dest.writeDouble(speed);
        dest.writeInt(fuel);
        dest.writeTypedList(steps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Waypoint> CREATOR = new MarkerDataCreator();

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public int getFuel() {
        return fuel;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }

    public void setGarageNumber(String garageNumber) {
        this.garageNumber = garageNumber;
    }

    public void setSteps(ArrayList<Route> routes) {
        this.steps = routes;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Waypoint argument is not equal.
        if (!(obj instanceof Waypoint)) return false;
        Waypoint waypoint = (Waypoint) obj;

        // Only ids are compared; a null id in this waypoint throws NullPointerException.
        return getId().equals(waypoint.getId());
    }

    @Override
    public int hashCode() {
        // Sums the signed bytes of the id in the platform default charset; for example, "AB" gives
        // 65 + 66 = 131. Equal ids give equal sums, which keeps the hash consistent with equals,
        // and "BA" also gives 131.
        int hash = 0;

        for (int i = 0; i < id.getBytes().length; i++) {
            hash += id.getBytes()[i];
        }

        return hash;
    }
}

/*
 * Keeps a calendar date and a time of day as separate decimal strings and converts them to and
 * from the server's UTC text. parse reads yyyy-MM-ddTHH:mm:ssZ and moves it into local time
 * through toCalendar and toLocalTime. toUtcString shifts back by the same raw zone offset. Parts
 * may be unpadded (the Calendar constructor) or zero-padded (the int constructors), so
 * toDisplayString pads them on output. The date-only and time-only constructors each fill one
 * half, and setFrom merges such halves into a full value.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnevo.navigation.AskApplication;

import java.util.Calendar;
import java.util.Date;

public class DateTime implements Parcelable {

    public static final Creator<DateTime> CREATOR = new DateTimeCreator();
    private String year;
    private String month;
    private String day;
    private String hours;
    private String minutes;
    /**
     * This default serves the date-only and time-only constructors, which set no seconds; in the
     * date-only form hours and minutes stay null, so toCalendar throws until the time half is set.
     */
    private String seconds = "00";

    private DateTime(String year, String month, String day, String hours, String minutes, String seconds){
        this.year = year;
        this.month = month;
        this.day = day;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public static DateTime parse(String datetime){
        // The text needs a T and three colon-separated time parts or the array indexing throws.
        // The seconds part must be a plain integer, because toCalendar reads it with parseInt.
        String[] dateAndTime = datetime.split("T");

        String[] dateSplit = dateAndTime[0].split("-");
        String[] timeSplit = dateAndTime[1].replace("Z", "").split(":");

        return toLocalTime(new DateTime(dateSplit[0], dateSplit[1], dateSplit[2],
                timeSplit[0], timeSplit[1], timeSplit[2]));
    }

    public String toUtcString() {
        Calendar calendar = this.toCalendar();
        // Subtracts the raw offset that toLocalTime added, so the two undo each other; at UTC+3,
        // local 12:30 becomes 09:30. Daylight saving is not included in the raw offset.
        calendar.add(Calendar.MILLISECOND, -calendar.getTimeZone().getRawOffset());
        // The month goes back from Calendar's 0-based value, and the seconds are printed as 0
        // whatever this object holds.
        return String.format(AskApplication.getLocale(), "%4d-%02d-%02dT%02d:%02d:%02d.000Z",
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE), 0);
    }

    public String toDisplayString() {
        // padTwoDigits keeps the last two characters, so a four-digit year shows only its final
        // two digits.
        return String.format("%s.%s.%s %s:%s:%s", padTwoDigits(day), padTwoDigits(month), padTwoDigits(year),
                                                                                        padTwoDigits(hours), padTwoDigits(minutes), padTwoDigits(seconds));
    }

    public String getDay() {
        return day;
    }

    public String getHours() {
        return hours;
    }

    public Calendar toCalendar(){
        Calendar calendar = Calendar.getInstance();
        // Month is stored 1-based, hence the -1. Calendar.getInstance starts at the current moment
        // and set does not clear milliseconds, so two calls with equal fields can differ by less
        // than a second.
        calendar.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(hours),
                        Integer.parseInt(minutes), Integer.parseInt(seconds) );

        return calendar;
    }

    public Date toDate() {
        return toCalendar().getTime();
    }

    public String getMinutes() {
        return minutes;
    }

    public String getMonth() {
        return month;
    }

    public String getTimeString(){
        return hours + ":" + minutes;
    }

    public String getYear() {
        return year;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.day);
        dest.writeString(this.hours);
        dest.writeString(this.minutes);
        dest.writeString(this.seconds);
    }

    /**
     * Copies year, month and day from date and hours and minutes from time; a null argument leaves
     * that half as it was, and seconds are never changed.
     */
    public void setFrom(DateTime date, DateTime time) {
        if (date != null) {
            this.year = date.getYear();
            this.month = date.getMonth();
            this.day = date.getDay();
        }
        if(time != null) {
            this.hours = time.getHours();
            this.minutes = time.getMinutes();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private DateTime(Calendar calendar){
        // Parts are stored without padding, so hour 7 becomes "7" and month is shifted to 1-based.
        year = "" + calendar.get(Calendar.YEAR);
        month = "" + ( calendar.get(Calendar.MONTH) + 1 );
        day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        hours = "" + calendar.get(Calendar.HOUR_OF_DAY);
        minutes = "" + calendar.get(Calendar.MINUTE);
        seconds = "" + calendar.get(Calendar.SECOND);
    }

    private static String padTwoDigits(String str){
        // Input must have at least one character: "7" becomes "07", "12" stays "12", and "123"
        // becomes "23".
        if( str.length() < 2 ){
            str = "0" + str;
        }
        return str.length() > 0 ? str.substring(str.length()-2) : str;
    }

    public String toShortDate(){
        // Uses the stored parts as they are, so unpadded values stay short; year.substring(2)
        // needs a year of at least two characters.
        return day + "." + month  + "." +  year.substring(2);
    }

    public static DateTime toLocalTime(DateTime utcTime){
        Calendar calendar = utcTime.toCalendar();
        // Adds the zone's raw offset to the UTC fields. At UTC+3, 22:15 becomes 01:15, and
        // Calendar rolls the day, month or year forward as needed.
        calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getRawOffset());

        return new DateTime(calendar);
    }

    public DateTime(int year, int month, int date){
        // The caller passes a 1-based month, which is stored as given; hours and minutes stay
        // null.
        this.year = String.format(AskApplication.getLocale(), "%04d", year);
        this.month = String.format(AskApplication.getLocale(), "%02d", month);
        this.day = String.format(AskApplication.getLocale(), "%02d", date);
    }

    /**
     * Fills only the time half; year, month and day stay null until setFrom supplies a date.
     */
    public DateTime(int hours, int minutes){
        this.hours = String.format(AskApplication.getLocale(), "%02d", hours);
        this.minutes = String.format(AskApplication.getLocale(), "%02d", minutes);
    }

    public DateTime(boolean tomorrow){
        // Midnight today, or midnight tomorrow when the flag is set; Calendar.add handles month
        // and year ends.
        Calendar calendar = Calendar.getInstance();
        if(tomorrow)
            calendar.add(Calendar.DATE, 1);

        year = String.format(AskApplication.getLocale(), "%04d", calendar.get(Calendar.YEAR));
        month = String.format(AskApplication.getLocale(), "%02d", calendar.get(Calendar.MONTH) + 1);
        day = String.format(AskApplication.getLocale(), "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        hours = "00";
        minutes = "00";
        seconds = "00";
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; changing one order without the
     * other shifts every field.
     */
    protected DateTime(Parcel in) {
        this.year = in.readString();
        this.month = in.readString();
        this.day = in.readString();
        this.hours = in.readString();
        this.minutes = in.readString();
        this.seconds = in.readString();
    }
}

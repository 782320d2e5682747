package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A coffee-shop venue from /api/venues: where it is, its opening hours, breaks, phone and how far
 * away it is. The server's schedule array is turned into a display string by
 * Helper.parsingSchedule before this class is parsed, so schedule is plain text here.
 */
@JsonObject
public class Venue implements Parcelable {

    @JsonField
    private String id;

    @JsonField
    private String title;

    @JsonField
    private String address;

    @JsonField
    private double lat;

    @JsonField
    private double lon;

    /**
     * Kilometres from the user; 0 when the server did not compute it.
     */
    @JsonField
    public double distance;

    @JsonField
    private String schedule;

    @JsonField(name = "time_breaks")
    private List<String> timeBreaks = new ArrayList<>();

    @JsonField
    private String phone;

    @JsonField(name = "extra_info")
    private String extraInfo;

    public Venue() {
    }

    protected Venue(Parcel in) {
        id = in.readString();
        title = in.readString();
        address = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        distance = in.readDouble();
        schedule = in.readString();
        timeBreaks = in.createStringArrayList();
        phone = in.readString();
        extraInfo = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * The opening hours as shown on the venue page; the same text as getSchedule.
     */
    public String getScheduleString() {
        return schedule;
    }

    /**
     * Never null. Each entry is one break as display text, e.g. "12:00-13:00".
     */
    public List<String> getTimeBreaks() {
        if (timeBreaks == null) {
            timeBreaks = new ArrayList<>();
        }
        return timeBreaks;
    }

    public void setTimeBreaks(List<String> timeBreaks) {
        this.timeBreaks = timeBreaks;
    }

    public List<String> getTimeBreaksStr() {
        return getTimeBreaks();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The number the "call" button dials.
     */
    public String getCalledPhone() {
        return phone;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeDouble(distance);
        dest.writeString(schedule);
        dest.writeStringList(timeBreaks);
        dest.writeString(phone);
        dest.writeString(extraInfo);
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}

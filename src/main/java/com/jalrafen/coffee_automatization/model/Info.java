package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Display data of a menu category: id, title and picture. Category id "1" is the subscription
 * category.
 */
@JsonObject
public class Info implements Parcelable {
    @JsonField
    private String id;
    @JsonField
    private String title;
    @JsonField
    private String pic;
    /**
     * 0 crops the picture to fill its view; any other value fits it inside.
     */
    @JsonField
    private int pic_resize;
    /**
     * Background colour behind the picture, as hex without the leading '#', e.g. "FFFFFF".
     */
    @JsonField
    private String pic_background;

    public Info() {
    }

    protected Info(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        pic_resize = in.readInt();
        pic_background = in.readString();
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPic_resize() {
        return pic_resize;
    }

    public void setPic_resize(int pic_resize) {
        this.pic_resize = pic_resize;
    }

    public String getPic_background() {
        return pic_background;
    }

    public void setPic_background(String pic_background) {
        this.pic_background = pic_background;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeInt(pic_resize);
        dest.writeString(pic_background);
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };
}

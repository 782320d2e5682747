/*
 * Holds one custom address field as a key, its value and a short title. LoganSquare maps it to
 * JSON, and it passes between Android components as a Parcelable.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class CustomFieldsInAddress implements Parcelable {

	@JsonField
	public String field;

	@JsonField
	public String value;

	@JsonField
	public String shortTitle;

	/**
	 * Lets the object be created empty and filled through its fields or setters.
	 */
	public CustomFieldsInAddress() {
	}

	public CustomFieldsInAddress(String field, String value, String shortTitle) {
		this.field = field;
		this.value = value;
		this.shortTitle = shortTitle;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes field, value, then shortTitle; the Parcel constructor must read them in this same
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(field);
		parcel.writeString(value);
		parcel.writeString(shortTitle);
	}


	/**
	 * Reads the three strings back in writeToParcel's order; CREATOR calls it to rebuild the
	 * object.
	 */
	public CustomFieldsInAddress(Parcel in) {
		field = in.readString();
		value = in.readString();
		shortTitle = in.readString();
	}

	public static final Parcelable.Creator<CustomFieldsInAddress> CREATOR = new Parcelable.Creator<CustomFieldsInAddress>() {

		@Override
		public CustomFieldsInAddress createFromParcel(Parcel in) {
			return new CustomFieldsInAddress(in);
		}

		@Override
		public CustomFieldsInAddress[] newArray(int i) {
			return new CustomFieldsInAddress[i];
		}
	};

}

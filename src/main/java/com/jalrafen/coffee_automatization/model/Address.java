/*
 * Holds a delivery address (city, street, home, flat, comment and a list of custom fields) that
 * moves as JSON through LoganSquare and between Android components as a Parcelable. city, street,
 * home and flat carry Gson's @Expose; comment and customFields do not. equals compares the address
 * parts first and then the custom fields, which are matched by both field and value.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.Expose;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

@JsonObject
public class Address implements Parcelable{

	@JsonField @Expose
	public String city;
	@JsonField @Expose
	public String street;
	@JsonField @Expose
	public String home;
	@JsonField
	public String comment;
	@JsonField
	public List<CustomFieldsInAddress> customFields;
	@JsonField @Expose
	public String flat;

	public Address(){

	}

	/**
	 * flat and comment stay null with this constructor.
	 */
	public Address(String city, String street, String home, List<CustomFieldsInAddress> customAddressFields) {
		super();
		this.city = city;
		this.street = street;
		this.home = home;
        customFields = customAddressFields;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCustomFields(List<CustomFieldsInAddress> fields){
		customFields = fields;
	}

	public List<CustomFieldsInAddress> getCustomFields(){
		return customFields;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
	 * later value.
	 */
	public Address(Parcel in) {
		city = in.readString();
		street = in.readString();
		home = in.readString();
		flat = in.readString();
		customFields = in.createTypedArrayList(CustomFieldsInAddress.CREATOR);
	}

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getHome() {
		return home;
	}

	@Override
	public String toString() {
		// Example: street "Main" and home "5" give "Main, 5"; a null home gives just "Main", and a
		// null street prints as "null".
		return home != null ? String.format("%s, %s", street, home) : street;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setHome(String home) {
		this.home = home;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel carries city, street, home, flat and the custom fields, in this order.
		dest.writeString(city);
		dest.writeString(street);
		dest.writeString(home);
		dest.writeString(flat);
		dest.writeTypedList(customFields);
	}

	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	@Override
	public boolean equals(Object o){
		boolean result = false;
		if(o instanceof Address){
			Address address = (Address) o;
			// A missing city, street or home equals only a missing one.
			result = TextUtils.equals(city, address.city) && TextUtils.equals(street, address.street) && TextUtils.equals(home, address.home);
			// flat counts only when this address has one; if it is null, the other address's flat
			// is not looked at.
			if(flat != null){
				result = result && flat.equals(address.flat);
			}
            Helper.logError("equals", "equals: " +result);
			if(!result){
				return result;
			}

			List<CustomFieldsInAddress> fields = customFields;
			List<CustomFieldsInAddress> addressFields = address.getCustomFields();
			// Two null lists count as equal custom fields.
			if(fields == null && addressFields == null){
				return result;
			} else if(fields == null || addressFields == null){
				// result is true here, so one null list against a non-null list returns false.
				return !result;
			}
			// every own custom field must be present in the other address
			for(int i = 0; i < fields.size(); i++){
                CustomFieldsInAddress customFieldsInAddress = fields.get(i);
				boolean isEqual = false;
				for(int j = 0; j < addressFields.size(); j++){
					CustomFieldsInAddress addressCustomFieldsInAddress = addressFields.get(j);
					// A match needs both field and value equal. Fields present only in the other
					// address are never checked.
					if(customFieldsInAddress.field.equals(addressCustomFieldsInAddress.field)
							&& customFieldsInAddress.value.equals(addressCustomFieldsInAddress.value)){
						isEqual = true;
						break;
					}
				}
				if(isEqual == false){
					return false;
				}
			}
		}
		// Reached with false for anything that is not an Address, and with true when every custom
		// field found a match.
		return result;
	}
}

/*
 * Holds a loyalty balance with its history items, filled from JSON by the LoganSquare mapper
 * through the setters and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same order, the float balance first and then the typed list, or
 * values would be read into the wrong fields.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class LoyaltyHistoryData implements Parcelable {

   @JsonField
   private float balance;

   /**
    * Read from the JSON key "history"; stays null when that key is absent or its value is not an
    * array.
    */
   @JsonField(name = "history")
   private List<LoyaltyHistoryItem> historyItems;

   public float getBalance() {
      return balance;
   }

   public void setBalance(float balance) {
      this.balance = balance;
   }

   public List<LoyaltyHistoryItem> getHistoryItems() {
      return historyItems;
   }

   public void setHistoryItems(List<LoyaltyHistoryItem> historyItems) {
      this.historyItems = historyItems;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(this.balance);
      // A null list is written as a negative length, which createTypedArrayList turns back into
      // null, so null survives the round trip.
      dest.writeTypedList(this.historyItems);
   }

   public LoyaltyHistoryData() {
   }

   protected LoyaltyHistoryData(Parcel in) {
      this.balance = in.readFloat();
      this.historyItems = in.createTypedArrayList(LoyaltyHistoryItem.CREATOR);
   }

   /**
    * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
    */
   public static final Parcelable.Creator<LoyaltyHistoryData> CREATOR = new Parcelable.Creator<LoyaltyHistoryData>() {
      @Override
      public LoyaltyHistoryData createFromParcel(Parcel source) {
         return new LoyaltyHistoryData(source);
      }

      @Override
      public LoyaltyHistoryData[] newArray(int size) {
         return new LoyaltyHistoryData[size];
      }
   };
}

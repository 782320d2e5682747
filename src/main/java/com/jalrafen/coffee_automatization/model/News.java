/*
 * Describes a news item, with its text, title, image URL, id and a start value, together with
 * counters for how it repeats and how often it has been shown. LoganSquare maps it to JSON through
 * the @JsonField names, and it travels between Android components as a Parcelable. equals and
 * hashCode depend on id alone, so hash sets and maps treat two items with the same id as one even
 * when their counters differ. writeToParcel and the Parcel constructor must handle the eleven
 * fields in the same order and with the same types.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class News implements Parcelable {

   @JsonField
   private String text;

   @JsonField
   private String title;

   @JsonField(name = "image_url")
   private String imageUrl;

   @JsonField
   private String id;

   /**
    * Boxed so it can be null; it is parcelled with writeValue so that null survives.
    */
   @JsonField
   private Long start;

   @JsonField(name = "repeat_every")
   private int repeatEvery;

   @JsonField(name = "repeat_count")
   private int repeatCount;

   /**
    * Constructors that take no showed argument leave this false.
    */
   @JsonField
   private boolean showed = false;

   @JsonField
   private int showedTimes;

   @JsonField(name = "start_count")
   private int startCount;

   /**
    * Carries a JSON annotation, so it is stored and restored with the item like the other
    * counters.
    */
   @JsonField
   private boolean showedInThisSession;

   public News() {
   }

   /**
    * Leaves id null, so any two items built this way are equal under equals.
    */
   public News(String text, String title) {
      this.text = text;
      this.title = title;
   }

   /**
    * Sets showedTimes and showedInThisSession to zero and false; repeatEvery, repeatCount and
    * startCount stay at 0.
    */
   public News(String text, String title, String imageUrl, String id, Long start, boolean showed) {
      this.text = text;
      this.title = title;
      this.imageUrl = imageUrl;
      this.id = id;
      this.start = start;
      this.showed = showed;
      showedTimes = 0;
      showedInThisSession = false;
   }

   /**
    * Like the constructor above, but it takes a starting showedTimes value, for example 3, instead
    * of 0.
    */
   public News(String text, String title, String imageUrl, String id, Long start, boolean showed, int showedTimes) {
      this.text = text;
      this.title = title;
      this.imageUrl = imageUrl;
      this.id = id;
      this.start = start;
      this.showed = showed;
      this.showedTimes = showedTimes;
      showedInThisSession = false;
   }

   public boolean isShowedInThisSession() {
      return showedInThisSession;
   }

   public void setShowedInThisSession(boolean showedInThisSession) {
      this.showedInThisSession = showedInThisSession;
   }

   public int getShowedTimes() {
      return showedTimes;
   }

   public void setShowedTimes(int showedTimes) {
      this.showedTimes = showedTimes;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getImageUrl() {
      return imageUrl;
   }

   public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public Long getStart() {
      return start;
   }

   public void setStart(Long start) {
      this.start = start;
   }

   public int getRepeatEvery() {
      return repeatEvery;
   }

   public void setRepeatEvery(int repeatEvery) {
      this.repeatEvery = repeatEvery;
   }

   public int getRepeatCount() {
      return repeatCount;
   }

   public void setRepeatCount(int repeatCount) {
      this.repeatCount = repeatCount;
   }

   public int getStartCount() {
      return startCount;
   }

   public void setStartCount(int startCount) {
      this.startCount = startCount;
   }

   /**
    * Adds one to the stored value, so a count of 2 becomes 3, without the caller reading it first.
    */
   public void increaseStartCount() {
      startCount = startCount + 1;
   }

   /**
    * Two items are equal when their ids match, whatever their text or counters; a missing id
    * equals only a missing one. A null argument or a non-News argument gives false.
    */
   @Override
   public boolean equals(Object o) {
      boolean isEqual = false;
      if (o instanceof News) {
         News news = (News) o;
         isEqual = id == null ? news.id == null : id.equals(news.id);
      }
      return isEqual;
   }

   @Override
   public int hashCode() {
      // Matches equals, since equal ids give equal hashes and a null id hashes to 0.
      return id == null ? 0 : id.hashCode();
   }

   public boolean isShowed() {
      return showed;
   }

   public void setShowed(boolean showed) {
      this.showed = showed;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.text);
      dest.writeString(this.title);
      dest.writeString(this.imageUrl);
      dest.writeString(this.id);
      // writeValue tags the value with its type, so a null start is written and later read back as
      // null.
      dest.writeValue(this.start);
      // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
      dest.writeByte(this.showed ? (byte) 1 : (byte) 0);
      dest.writeInt(this.repeatEvery);
      dest.writeInt(this.repeatCount);
      dest.writeInt(this.showedTimes);
      dest.writeInt(this.startCount);
      dest.writeByte(showedInThisSession ? (byte) 1 : (byte) 0);
   }

   protected News(Parcel in) {
      this.text = in.readString();
      this.title = in.readString();
      this.imageUrl = in.readString();
      this.id = in.readString();
      // Reads back the typed value written above; the Long class loader is needed to resolve it.
      this.start = (Long) in.readValue(Long.class.getClassLoader());
      this.showed = in.readByte() != 0;
      this.repeatEvery = in.readInt();
      this.repeatCount = in.readInt();
      this.showedTimes = in.readInt();
      this.startCount = in.readInt();
      this.showedInThisSession = in.readByte() != 0;
   }

   public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
      @Override
      public News createFromParcel(Parcel source) {
         return new News(source);
      }

      @Override
      public News[] newArray(int size) {
         return new News[size];
      }
   };
}

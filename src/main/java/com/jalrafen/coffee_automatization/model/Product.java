/*
 * Holds one menu product as read from JSON through LoganSquare and passed between Android
 * components as a Parcelable. Alongside nutrition values and a base price, it keeps per-venue
 * Price entries, Restriction data that may be null, and lists of single and group modifiers. The
 * price and text helpers read those modifiers' counts and selections. getPrice(venueId) picks a
 * venue's price and falls back to the base price, and the getPriceWithModifiers variants add the
 * selected modifiers on top. The Parcel constructor and writeToParcel must keep the same field
 * order, and subscription and needToOpenProductPage travel only through the Parcel because they
 * have no JSON mapping.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class Product implements Parcelable {
    /**
     * Android uses this to rebuild a Product from a Parcel through the protected constructor and
     * to size arrays of Products.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
    @JsonField
    public double weight;
    @JsonField
    private double price;
    /**
     * Starts as an empty list. A JSON "prices" value that is not an array, or a Parcel that
     * carried a null list, replaces it with null.
     */
    @JsonField
    private List<Price> prices = new ArrayList<>();
    @JsonField
    public double kal;
    @JsonField
    public double volume;
    @JsonField
    public String id;
    @JsonField
    public String title;
    @JsonField
    public String description;
    @JsonField
    public String pic;
    @JsonField
    public int points;
    @JsonField
    public int order;
    @JsonField
    public Restriction restrictions;
    // A product whose JSON has no modifier lists keeps these empty ones, as prices does.
    @JsonField(name = "group_modifiers")
    public List<GroupModifier> groupModifiers = new ArrayList<>();
    @JsonField(name = "single_modifiers")
    public List<SingleModifier> singleModifiers = new ArrayList<>();

    @JsonField(name = "energy")
    public double energy;
    @JsonField(name = "fiber")
    public double fiber;
    @JsonField(name = "fat")
    public double fat;
    @JsonField(name = "carbohydrate")
    public double carbohydrate;

    @JsonField
    public int pic_resize;
    @JsonField
    public String pic_background;

    private boolean subscription;

    private boolean needToOpenProductPage;

    /**
     * An energy of exactly 0 counts as missing, and kal is returned instead. With energy 0 and kal
     * 95 the result is 95; with energy 80 and kal 95 it is 80.
     */
    public double getEnergy() {
        return energy == 0d ? kal : energy;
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

    public Product() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving, adding or removing
     * a read without the matching write shifts every later value. Lists written as null come back
     * null from createTypedArrayList.
     */
    protected Product(Parcel in) {
        description = in.readString();
        order = in.readInt();
        weight = in.readDouble();
        price = in.readDouble();
        prices = in.createTypedArrayList(Price.CREATOR);
        kal = in.readDouble();
        pic = in.readString();
        volume = in.readDouble();
        id = in.readString();
        title = in.readString();
        // Restriction's class loader lets the nested Parcelable be found, and a null written by
        // writeParcelable reads back as null.
        restrictions = in.readParcelable(Restriction.class.getClassLoader());
        points = in.readInt();
        groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
        singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
        // Each boolean travels as one byte, and any nonzero byte reads as true.
        needToOpenProductPage = in.readByte() != 0;
        subscription = in.readByte() != 0;
        energy = in.readDouble();
        fiber = in.readDouble();
        fat = in.readDouble();
        carbohydrate = in.readDouble();
        pic_resize = in.readInt();
        pic_background = in.readString();
    }

    /**
     * Only fat, fiber and carbohydrate count. A product with energy or kal set but all three of
     * these at 0 has no composition.
     */
    public boolean hasComposition() {
        return fat != 0d || fiber != 0d || carbohydrate != 0d;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(double carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public double getFiber() {
        return fiber;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public boolean isNeedToOpenProductPage() {
        return needToOpenProductPage;
    }

    public void setNeedToOpenProductPage(boolean needToOpenProductPage) {
        this.needToOpenProductPage = needToOpenProductPage;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<SingleModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<SingleModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    public List<GroupModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<GroupModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public double getPrice() {
        return price;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Restriction getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restriction restrictions) {
        this.restrictions = restrictions;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Returns the price of the first Price whose venue equals venueId, or the base price when none
     * matches. Each comparison is also passed to Helper.logError. Example: with base 200 and
     * prices for venue A at 180 and venue B at 190, venue B gives 190 and any other venue gives
     * 200.
     */
    public double getPrice(String venueId) {
        // "prices": null leaves only the base price.
        if (prices == null) {
            return price;
        }
        for (Price venuePrice : prices) {
            Helper.logError("equal " + venueId + " " + venuePrice.getVenue(), venuePrice.getVenue()
                    .equals(venueId) + "");
            if (venuePrice.getVenue()
                    .equals(venueId)) {
                return venuePrice.getPrice();
            }
        }
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getKal() {
        return kal;
    }

    public void setKal(double kal) {
        this.kal = kal;
    }

    public boolean hasSingleModifiers() {
        return singleModifiers != null && singleModifiers.size() > 0;
    }

    public boolean hasGroupModifiers() {
        return groupModifiers != null && groupModifiers.size() > 0;
    }

    /**
     * Starts from getPrice(venueId) and adds each single modifier's venue price times its count.
     * For each group it then adds the venue price of every choice listed in getSelectedChoices,
     * which holds indexes into getChoices. Example: base 150, a single modifier at 30 with count 2
     * adds 60, and a group with selected indexes 0 and 2 whose choices cost 10 and 20 adds 30,
     * giving 240.
     */
    public double getPriceWithModifiers(String venueId) {
        SingleModifier singleModifier;
        GroupModifier groupModifier;
        Choice choice;
        List<Integer> selectedChoices;
        Helper.logError("hello", "product: " + title + ", prices: " + prices);
        double price = getPrice(venueId);
        // hasSingleModifiers and hasGroupModifiers also cover lists set to null by a non-array
        // JSON value.
        if (hasSingleModifiers()) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                singleModifier = singleModifiers.get(i);
                if (singleModifier.getCount() != 0) {
                    price += (singleModifier.getPrice(venueId) * singleModifier.getCount());
                }
            }
        }
        if (hasGroupModifiers()) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                groupModifier = groupModifiers.get(i);
                if (groupModifier.getSelectedChoices() != null) {
                    selectedChoices = groupModifier.getSelectedChoices();
                    for (int j = 0; j < selectedChoices.size(); j++) {
                        choice = groupModifier.getChoices()
                                .get(selectedChoices.get(j));
                        price += choice.getPrice(venueId);
                    }
                }
            }
        }
        return price;
    }

    /**
     * Same sum as getPriceWithModifiers, but it starts from the base price field rather than the
     * venue's entry in prices, while the modifiers still use venueId. With base 200, a venue price
     * of 180 and one modifier at 30, this gives 230 where getPriceWithModifiers gives 210.
     */
    public double getPriceWithModifiersShit(String venueId) {
        SingleModifier singleModifier;
        GroupModifier groupModifier;
        Choice choice;
        List<Integer> selectedChoices;
        double price = getPrice();
        Helper.logError("hello", "product: " + title + ", prices: " + prices);
        if (hasSingleModifiers()) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                singleModifier = singleModifiers.get(i);
                if (singleModifier.getCount() != 0) {
                    price += (singleModifier.getPrice(venueId) * singleModifier.getCount());
                }
            }
        }
        if (hasGroupModifiers()) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                groupModifier = groupModifiers.get(i);
                if (groupModifier.getSelectedChoices() != null) {
                    selectedChoices = groupModifier.getSelectedChoices();
                    for (int j = 0; j < selectedChoices.size(); j++) {
                        choice = groupModifier.getChoices()
                                .get(selectedChoices.get(j));
                        price += choice.getPrice(venueId);
                    }
                }
            }
        }
        return price;
    }

    /**
     * Takes the product's price for venueId but prices every modifier for currentVenueID. Each
     * group adds only the choice at its single getSelectedChoice index, and only when that index
     * is below its number of choices. getSelectedChoices is not read here.
     */
    public double getPriceWithModifiersShitShit(String currentVenueID, String venueId) {
        SingleModifier singleModifier;
        GroupModifier groupModifier;
        Choice choice;
        Helper.logError("hello", "product: " + title + ", prices: " + prices);
        double price = getPrice(venueId);
        if (hasSingleModifiers()) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                singleModifier = singleModifiers.get(i);
                if (singleModifier.getCount() != 0) {
                    price += singleModifier.getPrice(currentVenueID) * singleModifier.getCount();
                }
            }
        }
        if (hasGroupModifiers()) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                groupModifier = getGroupModifiers().get(i);
                if (groupModifier.getSelectedChoice() < groupModifier.getChoices()
                        .size()) {
                    choice = groupModifier.getChoices()
                            .get(groupModifier.getSelectedChoice());
                    price += choice.getPrice(currentVenueID);
                }
            }
        }
        return price;
    }

    /**
     * Lists each single modifier with a nonzero count as its title, " x" and the count. Two
     * selected modifiers give "Syrup x2" and "Milk x1" joined by a comma and a line break. With
     * nothing counted, or a null list, the result is an empty string.
     */
    public String singleModifiersToString() {
        String result = "";
        if (singleModifiers != null && singleModifiers.isEmpty() == false) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier singleModifier = singleModifiers.get(i);
                if (singleModifier.getCount() != 0) {
                    // The separator goes between printed items only.
                    if (!result.isEmpty()) {
                        result += ",\n";
                    }
                    result += singleModifier.getTitle() + " x" + singleModifier.getCount();
                }
            }
        }

        return result;
    }

    /**
     * Takes each group's choice at getSelectedChoice and joins their titles, with a comma and a
     * line break after every group but the last. Unlike the single list, every group adds an
     * entry, and getSelectedChoices is not consulted.
     */
    public String groupModifiersToString() {
        String result = "";
        if (groupModifiers != null && groupModifiers.isEmpty() == false) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                GroupModifier groupModifier = getGroupModifiers().get(i);
                Choice choice = groupModifier.getChoices()
                        .get(groupModifier.getSelectedChoice());
                result += choice.getTitle();

                if (i != groupModifiers.size() - 1) {
                    result += ",\n";
                }
            }
        }

        return result;
    }

    /**
     * 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. writeTypedList records a
     * null list so that it reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(order);
        dest.writeDouble(weight);
        dest.writeDouble(price);
        dest.writeTypedList(prices);
        dest.writeDouble(kal);
        dest.writeString(pic);
        dest.writeDouble(volume);
        dest.writeString(id);
        dest.writeString(title);
        // Flag 0 passes no write options to the nested Parcelable.
        dest.writeParcelable(restrictions, 0);
        dest.writeInt(points);
        dest.writeTypedList(groupModifiers);
        dest.writeTypedList(singleModifiers);
        dest.writeByte((byte) (needToOpenProductPage ? 1 : 0));
        dest.writeByte((byte) (subscription ? 1 : 0));
        dest.writeDouble(energy);
        dest.writeDouble(fiber);
        dest.writeDouble(fat);
        dest.writeDouble(carbohydrate);
        dest.writeInt(pic_resize);
        dest.writeString(pic_background);
    }

    /**
     * Returns the titles of modifiers that still block adding, each followed by ", ". An empty
     * string means nothing blocks. A required group blocks when it has no selection or fewer
     * selected choices than getMinAmount(). A single modifier blocks when getCount() is below
     * getMin().
     */
    public String isPossibleToAdd() {
        String mods = "";
        // Group modifiers are checked before single ones, so all blocking group titles come first
        // in the result.
        for (int i = 0; i < groupModifiers.size(); i++) {
            GroupModifier groupModifier = groupModifiers.get(i);
            if (groupModifier.isRequired()) {
                if (groupModifier.getSelectedChoices() == null || groupModifier.getSelectedChoices()
                        .isEmpty() || (groupModifier.getSelectedChoices() != null && groupModifier.getSelectedChoices()
                        .size() < groupModifier.getMinAmount())) {
                    mods += groupModifier.getTitle() + ", ";
                }
            }
        }
        for (int i = 0; i < singleModifiers.size(); i++) {
            SingleModifier singleModifier = singleModifiers.get(i);
            // A single modifier with count 0 blocks when its min is 1 and never blocks when its
            // min is 0.
            if (singleModifier.getCount() < singleModifier.getMin()) {
                mods += singleModifier.getTitle() + ", ";
            }
        }
        // A non-empty result keeps its trailing ", ": for one blocking group titled Milk it is
        // "Milk, ".
        return mods;
    }
}

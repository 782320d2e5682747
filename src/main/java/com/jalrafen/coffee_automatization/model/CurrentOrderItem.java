/*
 * Represents one order line: a product with its quantity, base price, per-venue prices, points and
 * the single and group modifiers chosen for it. LoganSquare maps it to JSON, and it travels
 * between Android components as a Parcelable. copyFromProduct fills a line from a menu product,
 * with modifier costs already in the prices, and deep-copies the modifiers and choices so edits to
 * the line leave the product's objects alone. The two ToString methods turn the chosen modifiers
 * into text, and equals compares that text together with the item id, which is how CurrentOrder
 * decides whether a new line merges into an existing one.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class CurrentOrderItem implements Parcelable {
	/**
	 * Kept apart from itemID, which is the value equals and the CurrentOrder lookups compare.
	 */
	@JsonField
	private String id;

	@JsonField(name = "item_id")
	public String itemID;

	@JsonField
	public String title;

	@JsonField
	public double price;

	@JsonField
	public int quantity;

	/**
	 * Per-venue prices read by getPrice(venueID); copyFromProduct fills them with modifier costs
	 * already added.
	 */
	@JsonField
	private List<Price> prices = new ArrayList<>();
	
	/**
	 * Starts empty rather than null; getPic falls back to image while it stays empty.
	 */
	@JsonField
	public String pic = "";
	
	@JsonField
	public int points;

	@JsonField
	public String image;

	@JsonField(name = "single_modifiers")
	public List<SingleModifier> singleModifiers;

	@JsonField(name = "group_modifiers")
	public List<GroupModifier> groupModifiers;

	/**
	 * Both modifier lists start empty rather than null; JSON parsing, the setters or
	 * copyFromProduct may replace them.
	 */
	public CurrentOrderItem() {
		singleModifiers = new ArrayList<>();
		groupModifiers = new ArrayList<>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Price> getPrices() {
		return prices;
	}

	public void setPrices(List<Price> prices) {
		this.prices = prices;
	}

	public String getPic() {
		// Prefers pic; when pic is empty but image is set it returns image, and when both are
		// empty or null it returns "", so the result is never null.
		return TextUtils.isEmpty(pic) && !TextUtils.isEmpty(image) ? image : TextUtils.isEmpty(pic) ? "" : pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Returns the first price whose venue equals this id, else the stored price; e.g. prices A→150
	 * and B→170 give 170 for B and the base price for C. An empty list always gives the base
	 * price.
	 */
	public double getPrice(String venueID) {
		Helper.logError("hello", "prices size: " + prices.size());
		for (int i = 0; i < prices.size(); i++) {
			if (prices.get(i).getVenue().equals(venueID)) {
				return prices.get(i).getPrice();
			}
		}
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public List<GroupModifier> getGroupModifiers() {
		return groupModifiers;
	}

	public void setGroupModifiers(List<GroupModifier> groupModifiers) {
		this.groupModifiers = groupModifiers;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<SingleModifier> getSingleModifiers() {
		return singleModifiers;
	}

	public void setSingleModifiers(List<SingleModifier> singleModifiers) {
		this.singleModifiers = singleModifiers;
	}

	public void increaseQuantity() {
		quantity++;
	}

	/**
	 * Renders each modifier as "title xcount", or as "name xquantity" when count is 0 but quantity
	 * is set; modifiers with neither are skipped. E.g. Syrup x2 and Milk x1 give "Syrup x2, Milk
	 * x1". The trailing ", " is cut only when something was added.
	 */
	public String singleModifiersToString() {
		String result = "";
		if (singleModifiers != null && !singleModifiers.isEmpty()) {
			for (int i = 0; i < singleModifiers.size(); i++) {
				SingleModifier singleModifier = singleModifiers.get(i);
				if (singleModifier.getCount() > 0) {
					result += singleModifier.getTitle() + " x" + singleModifier.getCount() + ", ";
				} else if (singleModifier.getQuantity() > 0) {
					result += singleModifier.getName() + " x" + singleModifier.getQuantity() + ", ";
				}
			}
			if (!result.isEmpty()) result = result.substring(0, result.length() - 2);
		}
		return result;
	}

	/**
	 * For each group that has choices, appends the title of every selected choice index; a group
	 * with a null choices list adds its name instead. E.g. selected indexes 0 and 2 of Small,
	 * Medium, Large give "Small, Large".
	 */
	public String groupModifiersToString() {
		String result = "";
		if (groupModifiers != null && !groupModifiers.isEmpty()) {
			for (int i = 0; i < groupModifiers.size(); i++) {
				GroupModifier groupModifier = getGroupModifiers().get(i);
				if (groupModifier.choices != null) {
					List<Integer> selectedChoices = groupModifier.getSelectedChoices();
					if (selectedChoices != null) {
						for (int j = 0; j < selectedChoices.size(); j++) {
							Choice choice = groupModifier.getChoices().get(selectedChoices.get(j));
							result += choice.getTitle() + ", ";
						}
					}
				} else {
					result += groupModifier.getName() + ", ";
				}
			}
			if (!result.isEmpty()) result = result.substring(0, result.length() - 2);
		}
		return result;
	}

	/**
	 * True when the line has any modifier text to show.
	 */
	public boolean needToReduceHeight() {
		return !groupModifiersToString().equals("") || !singleModifiersToString().equals("");
	}

	/**
	 * Takes the product's modifier counts and selections as they stand at call time. The base
	 * price and every venue price include the modifiers, while the copied modifiers and choices
	 * keep prices resolved for venueId only.
	 */
	public void copyFromProduct(Product product, String venueId) {
		setTitle(product.getTitle());
		setQuantity(1);
		setItemID(product.getId());
		setPrice(product.getPriceWithModifiersShit(venueId));
		setPic(product.getPic());

		// Venue prices are first copied into new Price objects, then each is overwritten with the
		// product's price with modifiers for that venue, so the product's own Price objects stay
		// unchanged.
		ArrayList<Price> priceArrayList = new ArrayList<>();
		if (product.getPrices() != null) {
			for (Price productPrice : product.getPrices()) {
				Price price = new Price();
				price.setPrice(productPrice.getPrice());
				price.setVenue(productPrice.getVenue());
				priceArrayList.add(price);
			}
		}
		for (Price price:priceArrayList) {
			double priceWithModifiers = product.getPriceWithModifiers(price.getVenue());
			price.setPrice(priceWithModifiers);
		}
		setPrices(priceArrayList);


		// Fresh SingleModifier objects with the price fixed for venueId; when the product has no
		// list, the empty list from the constructor stays.
		List<SingleModifier> singleModifiersCopy = new ArrayList<>();
		if (product.getSingleModifiers() != null) {
			for (SingleModifier modifier: product.getSingleModifiers()) {
				SingleModifier singleModifier = new SingleModifier();
				singleModifier.setCount(modifier.getCount());
				singleModifier.setMax(modifier.getMax());
				singleModifier.setMin(modifier.getMin());
				singleModifier.setModifier_id(modifier.getModifier_id());
				singleModifier.setPrice(modifier.getPrice(venueId));
				singleModifier.setTitle(modifier.getTitle());
				singleModifiersCopy.add(singleModifier);
			}
			setSingleModifiers(singleModifiersCopy);
		}

		List<GroupModifier> groupModifiersCopy = new ArrayList<>();
		if (product.getGroupModifiers() != null) {
			for (GroupModifier modifier : product.getGroupModifiers()) {
				GroupModifier groupModifier = new GroupModifier();
				groupModifier.setTitle(modifier.getTitle());
				groupModifier.setModifierId(modifier.getModifierId());
				groupModifier.setSelectedChoice(modifier.getSelectedChoice());
				// Selected indexes go into a new list, so later changes to the product's selection
				// do not reach this line.
				List<Integer> selectedChoices = new ArrayList<>();
				if (modifier.getSelectedChoices() != null) {
					for (Integer index : modifier.getSelectedChoices()) {
						selectedChoices.add(index);
					}
				}
				groupModifier.setSelectedChoices(selectedChoices);
				groupModifier.setMinAmount(modifier.getMinAmount());
				groupModifier.setMaxAmount(modifier.getMaxAmount());
				// Choices are rebuilt one by one so this group's selection indexes point into its
				// own list, in the same order as the product's.
				List<Choice> choices = new ArrayList<>();
				if (modifier.getChoices() != null) {
					for (int j = 0; j < modifier.getChoices().size(); j++) {
						Choice choice = new Choice();
						choice.setId(modifier.getChoices().get(j).getId());
						choice.setTitle(modifier.getChoices().get(j).getTitle());
						choice.setPrice(modifier.getChoices().get(j).getPrice(venueId));
						choice.setCount(modifier.getChoices().get(j).getCount());
						choice.setMinAmount(modifier.getChoices().get(j).getMinAmount());
						choice.setMaxAmount(modifier.getChoices().get(j).getMaxAmount());
						choices.add(choice);
					}
				}
				groupModifier.setChoices(choices);
				// a group whose first selected choice has id "-1" is left out of the copy
				if (groupModifier.getSelectedChoices() == null || (groupModifier.getSelectedChoices() != null && groupModifier.getSelectedChoices().size() > 0 && groupModifier.getChoices().get(groupModifier.getSelectedChoices().get(0)).getId().equals("-1"))) {

				} else {
					groupModifiersCopy.add(groupModifier);
				}
			}
			setGroupModifiers(groupModifiersCopy);
		}

		// Points per unit; CurrentOrder.getGiftsBalance multiplies them by quantity.
		setPoints(product.getPoints());
	}

	/**
	 * Two lines are equal when the item id and both modifier strings match; quantity, price and
	 * pic are ignored. The argument must be a CurrentOrderItem, and this line's itemID must be
	 * set.
	 */
	@Override
	public boolean equals(Object o) {
		CurrentOrderItem item = (CurrentOrderItem) o;
		return  getItemID().equals(item.getItemID()) &&
				singleModifiersToString().equals(item.singleModifiersToString()) &&
				groupModifiersToString().equals(item.groupModifiersToString());
	}

	@Deprecated
	public String getImage() {
		return image;
	}

	@Deprecated
	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "CurrentOrderItem{" +
				"groupModifiers=" + groupModifiers +
				", id='" + id + '\'' +
				", itemID='" + itemID + '\'' +
				", title='" + title + '\'' +
				", price=" + price +
				", quantity=" + quantity +
				", pic='" + pic + '\'' +
				", points=" + points +
				", image='" + image + '\'' +
				", singleModifiers=" + singleModifiers +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back in the same
	 * order; adding a field means changing both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.itemID);
		dest.writeString(this.title);
		dest.writeDouble(this.price);
		dest.writeInt(this.quantity);
		dest.writeTypedList(this.prices);
		dest.writeString(this.pic);
		dest.writeInt(this.points);
		dest.writeString(this.image);
		dest.writeTypedList(this.singleModifiers);
		dest.writeTypedList(this.groupModifiers);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; the three lists are rebuilt
	 * through their types' CREATORs.
	 */
	protected CurrentOrderItem(Parcel in) {
		this.id = in.readString();
		this.itemID = in.readString();
		this.title = in.readString();
		this.price = in.readDouble();
		this.quantity = in.readInt();
		this.prices = in.createTypedArrayList(Price.CREATOR);
		this.pic = in.readString();
		this.points = in.readInt();
		this.image = in.readString();
		this.singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
		this.groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
	}

	/**
	 * Lets Android rebuild items and arrays of items from a Parcel.
	 */
	public static final Parcelable.Creator<CurrentOrderItem> CREATOR = new Parcelable.Creator<CurrentOrderItem>() {
		@Override
		public CurrentOrderItem createFromParcel(Parcel source) {
			return new CurrentOrderItem(source);
		}

		@Override
		public CurrentOrderItem[] newArray(int size) {
			return new CurrentOrderItem[size];
		}
	};
}

/*
 * Holds an order as the app builds it: items, gifts, payment, client, comment, delivery and the
 * total. LoganSquare maps it to and from JSON through the annotated fields. Items and gifts are
 * merged with CurrentOrderItem.equals, so adding a line that matches an existing one (same item id
 * and same modifier text) raises that entry's quantity instead of adding a new entry, and removing
 * lowers it until the entry is dropped. Price sums, the item count and the gift balance are worked
 * out from the lists on every call, not stored. The static repeat method rebuilds an order from a
 * history entry against the cached menu and returns null if any piece no longer resolves.
 */
package com.jalrafen.coffee_automatization.model;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class CurrentOrder {

	@JsonField(name = "order_id")
	public String orderID;

	@JsonField(name = "venue_id")
	public String venueID;

	@JsonField
	public String coordinates;

	@JsonField(name = "device_type")
	public int deviceType;

	/**
	 * Stored only through setTotal and JSON; unlike getFullPrice, nothing here derives it from the
	 * items.
	 */
	@JsonField(name = "total_sum")
	public double total;

	/**
	 * Starts as an empty list so addItem and getCount work on a new order; getFullPrice walks it
	 * with no null check, so setItems must not leave it null.
	 */
	@JsonField
	public List<CurrentOrderItem> items = new ArrayList<>();

	@JsonField
	public Payment payment;

	@JsonField
	public Client client;

	@JsonField
	public String comment;

	/**
	 * Gifts paid with points; their points times quantity make up getGiftsBalance.
	 */
	@JsonField
	public List<CurrentOrderItem> gifts = new ArrayList<>();

	/**
	 * Kept apart from gifts and merged by addOrderGifts; it does not count toward getGiftsBalance.
	 */
	@JsonField(name = "order_gifts")
	public List<CurrentOrderItem> orderGifts = new ArrayList<>();

	/**
	 * Delivery sum, kept apart from the item sums; neither getFullPrice variant adds it.
	 */
	@JsonField(name = "delivery_sum")
	public double delivery;

	public double getDelivery() {
		return delivery;
	}

	public void setDelivery(double delivery) {
		this.delivery = delivery;
	}

	/**
	 * Has no JsonField annotation, so LoganSquare leaves it out; getGiftsBalance overwrites it on
	 * every call, so a value from setGiftsBalance lasts only until the next get.
	 */
	public int giftsBalance;

	/**
	 * Sums points times quantity over the gifts, e.g. two gifts at 30 points plus one at 50 give
	 * 110; a null gifts list gives 0.
	 */
	public int getGiftsBalance() {
		giftsBalance = 0;
		if (gifts != null) {
			for (int i = 0; i < gifts.size(); i++) {
				giftsBalance += gifts.get(i).getPoints() * gifts.get(i).getQuantity();
			}
		}
    	return giftsBalance;
    }

	public void setGiftsBalance(int giftsBalance) {
		this.giftsBalance = giftsBalance;
	}

	public List<CurrentOrderItem> getGifts() {
		return gifts;
	}

	public void setGifts(List<CurrentOrderItem> gifts) {
		this.gifts = gifts;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getVenueID() {
		return venueID;
	}

	public void setVenueID(String venueID) {
		this.venueID = venueID;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public List<CurrentOrderItem> getItems() {
		return items;
	}

	public void setItems(List<CurrentOrderItem> items) {
		this.items = items;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * Matches by CurrentOrderItem.equals, so the same product with other modifiers becomes its own
	 * entry; a match gains exactly one unit, whatever quantity the passed item carries, and only a
	 * new entry keeps that quantity.
	 */
	public void addItem(CurrentOrderItem item) {
		for (CurrentOrderItem orderItem : getItems()) {
			if (orderItem.equals(item)) {
				orderItem.quantity++;
				return;
			}
		}
		getItems().add(item);
	}

	/**
	 * Lowers the first matching entry by one and drops it at zero; the method returns right after
	 * the removal, so the loop never goes on over the changed list. An item that matches nothing
	 * is ignored.
	 */
	public void removeItem(CurrentOrderItem item) {
		for (CurrentOrderItem orderItem : getItems()) {
			if (orderItem.equals(item)) {
				orderItem.quantity--;
				if (orderItem.quantity == 0) {
					getItems().remove(orderItem);
				}
				return;
			}
		}
	}

	/**
	 * Compares only the item id, not modifiers, so when one product sits in several entries with
	 * different modifiers only the first entry's quantity is returned; 0 when the id is absent.
	 */
	public int getItemQuantity(String id) {
		for (CurrentOrderItem item : getItems()) {
			if (item.getItemID().equals(id)) {
				return item.quantity;
			}
		}
		return 0;
	}

	/**
	 * Same merge rule as addItem, applied to the gifts list.
	 */
	public void addGifts(CurrentOrderItem item) {
		List<CurrentOrderItem> currentItems = getGifts();
		for (int i = 0; i < currentItems.size(); i++) {
			CurrentOrderItem currentOrderItem = currentItems.get(i);
			if (currentOrderItem.equals(item)) {
				currentOrderItem.quantity++;
				return;
			}
		}
		currentItems.add(item);
	}

	/**
	 * Same merge rule again, applied to orderGifts.
	 */
	public void addOrderGifts(CurrentOrderItem item) {
		List<CurrentOrderItem> currentItems = getOrderGifts();
		for (int i = 0; i < currentItems.size(); i++) {
			CurrentOrderItem currentOrderItem = currentItems.get(i);
			if (currentOrderItem.equals(item)) {
				currentOrderItem.quantity++;
				return;
			}
		}
		currentItems.add(item);
	}

	/**
	 * Multiplies each item's stored price by its quantity, e.g. 2 × 150 plus 1 × 90 gives 390;
	 * delivery and gifts are not included.
	 */
	public double getFullPrice() {
		double price = 0;

		for (int i = 0; i < items.size(); i++) {
			price += items.get(i).getPrice() * items.get(i).getQuantity();
		}

		return price;
	}

	/**
	 * Like getFullPrice, but each item's price is the one listed for this venue in its prices
	 * list, falling back to the stored price when that venue is not listed.
	 */
	public double getFullPrice(String venueID) {
		double price = 0;

		for (int i = 0; i < items.size(); i++) {
			price += items.get(i).getPrice(venueID) * items.get(i).getQuantity();
		}

		return price;
	}

    /**
     * Counts units, not entries: two lattes and one tea give 3; a null items list gives 0.
     */
    public int getCount() {
        int count = 0;
        if (getItems() != null) {
            for (CurrentOrderItem item : getItems()) {
                count += item.getQuantity();
            }
        }
        return count;
    }

	public List<CurrentOrderItem> getOrderGifts() {
		return orderGifts;
	}

	public void setOrderGifts(List<CurrentOrderItem> orderGifts) {
		this.orderGifts = orderGifts;
	}

	/**
	 * Depth-first search: checks a category's own products, then its subcategories, before the
	 * next category, and returns the first id match or null. Each category's item and subcategory
	 * lists must be non-null.
	 */
	public static Product findProduct(String productId, List<Category> categories) {
		for (int i = 0; i < categories.size(); i++) {
			for (int j = 0; j < categories.get(i).getItems().size(); j++) {
				if (categories.get(i).getItems().get(j).getId().equals(productId)) {
					return categories.get(i).getItems().get(j);
				}
			}
			Product product = findProduct(productId, categories.get(i).getCategories());
			if (product != null) {
				return product;
			}
		}
		return null;
	}

	/**
	 * Rebuilds an order at current menu prices for the shop stored in UserData. Every history item
	 * must still be found in the menu and each of its modifiers must resolve; on the first miss it
	 * shows a toast, sends an analytics event with the order and client ids, logs, and returns
	 * null, so callers must handle null. No partial order is ever returned.
	 */
	public static CurrentOrder repeat(Context mContext, OrderHistory order) {
		CurrentOrder currentOrder = new CurrentOrder();
		String venueId = UserData.getShopId(mContext);
		List<CurrentOrderItem> currentItems = new ArrayList<>();
		List<OrderHistoryItem> historyItems = order.getItems();
		// getMenu() is called on this result directly, so the cache must already hold a menu.
		Menu menu = LoadedData.getMenu(mContext);
		List<Category> categories = menu.getMenu();
		for (int i = 0; i < historyItems.size(); i++) {
			CurrentOrderItem itemCurrent = new CurrentOrderItem();
			OrderHistoryItem itemHistory = historyItems.get(i);

			Product product = findProduct(itemHistory.getId(), categories);

			if (product != null) {
				itemCurrent.setItemID(product.getId());
				// The price comes from the menu for the current venue, not from the history, so a
				// repeated order uses today's prices.
				itemCurrent.setPrice(product.getPrice(venueId));
				itemCurrent.setQuantity(itemHistory.getQuantity());
				itemCurrent.setTitle(product.getTitle());

				List<OrderHistoryModifier> groupModifiersList = itemHistory.getGroupModifiers();
				List<GroupModifier> groupModifiers = new ArrayList<>();
				if (groupModifiersList != null) {
					for (int j = 0; j < groupModifiersList.size(); j++) {
						// Each group modifier is resolved against the menu by item id; a null
						// result means it no longer exists and aborts the whole repeat.
						GroupModifier groupModifier =  groupModifiersList.get(j).getGroupModifier(mContext, itemCurrent.getItemID(), categories);
						if (groupModifier == null) {
							Helper.toast(mContext, mContext.getString(R.string.impossibleToRepeatOrder));
							AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "repeat_order_failed", order.getOrderID() + ", " + UserData.getClientID(mContext));
							Helper.logError("wow its over", "wow1");
							return null;
						}
						groupModifiers.add(groupModifier);
					}
					itemCurrent.setGroupModifiers(groupModifiers);
				}

				List<OrderHistoryModifier> singleModifiersList = itemHistory.getSingleModifiers();
				List<SingleModifier> singleModifiers = new ArrayList<>();
				if (singleModifiersList != null) {
					for (int j = 0; j < singleModifiersList.size(); j++) {
						SingleModifier singleModifier =  singleModifiersList.get(j).getSingleModifier(mContext, itemCurrent.getItemID(), categories);
						if (singleModifier == null) {
							Helper.toast(mContext, mContext.getString(R.string.impossibleToRepeatOrder));
							// This failure sends the event name repeat_failed, while the
							// group-modifier and missing-product failures send
							// repeat_order_failed.
							AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "repeat_failed", order.getOrderID() + ", " + UserData.getClientID(mContext));
							Helper.logError("wow its over", "wow2");
							return null;
						}
						singleModifiers.add(singleModifier);
					}
					itemCurrent.setSingleModifiers(singleModifiers);
					// The picture is copied only inside this branch, so an item whose history has
					// no single-modifier list keeps the empty default pic.
					itemCurrent.setPic(itemHistory.getPic());
				}
				// Like an item from the product screen, the price includes the chosen modifiers.
				double price = itemCurrent.getPrice();
				for (GroupModifier groupModifier : groupModifiers) {
					// Adds the venue price of the one choice at getSelectedChoice; e.g. base 150
					// plus a 30 syrup choice plus two single extras at 10 each gives 200.
					price += groupModifier.getChoices().get(groupModifier.getSelectedChoice()).getPrice(venueId);
				}
				for (SingleModifier singleModifier : singleModifiers) {
					price += singleModifier.getPrice(venueId) * singleModifier.getCount();
				}
				itemCurrent.setPrice(price);

				currentItems.add(itemCurrent);
			} else {
				// A product missing from the menu ends the repeat just as a missing modifier does.
				Helper.toast(mContext, mContext.getString(R.string.impossibleToRepeatOrder));
				AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "repeat_order_failed", order.getOrderID() + ", " + UserData.getClientID(mContext));
				Helper.logError("wow its over", "wow0");
				return null;
			}
		}
		// The repeated order starts with no gifts; orderGifts keeps its empty default, while
		// payment, client, total and delivery are left unset.
		currentOrder.setGifts(new ArrayList<CurrentOrderItem>());
		currentOrder.setItems(currentItems);
		Helper.logError("wow its over", "wow");
		return currentOrder;
	}
}

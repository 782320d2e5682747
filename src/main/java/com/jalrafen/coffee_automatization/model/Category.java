package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu node: display info plus either products ("items") or sub-categories ("categories").
 * JSON {"info": Info, "items": [Product], "categories": [Category]}.
 */
@JsonObject
public class Category implements Parcelable {
    @JsonField
    private Info info;
    @JsonField
    private List<Product> items = new ArrayList<>();
    @JsonField
    private List<Category> categories = new ArrayList<>();

    public Category() {
    }

    /**
     * Reads in the order writeToParcel writes; sub-categories are read recursively.
     */
    protected Category(Parcel in) {
        info = in.readParcelable(Info.class.getClassLoader());
        items = in.createTypedArrayList(Product.CREATOR);
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Never null: a missing or null "items" gives an empty list.
     */
    public List<Product> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    /**
     * Never null: a missing or null "categories" gives an empty list.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * The category picture URL, taken from its info; null when there is no info.
     */
    public String getPic() {
        return info != null ? info.getPic() : null;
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
        dest.writeParcelable(info, flags);
        dest.writeTypedList(items);
        dest.writeTypedList(categories);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}

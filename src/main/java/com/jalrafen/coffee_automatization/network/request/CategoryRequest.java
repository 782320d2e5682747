package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

/**
 * Loads one category (its sub-categories and products) by id, for menus downloaded as a frame
 * only. The body is a single Category object.
 */
public class CategoryRequest extends PrettyBaseRequest<Category> {

    public CategoryRequest(Context context, String categoryId, Response.Listener<Category> listener,
                           Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.CATEGORY_URL, categoryId), listener, errorListener);
    }

    @Override
    protected Response<Category> parseNetworkResponse(NetworkResponse response) {
        try {
            Category category = LoganSquare.parse(new String(response.data), Category.class);
            // Same preparation as MenuRequest gives each category of the full menu.
            Menu.setDefaultGroupModifier(category);
            return Response.success(category, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}

/*
 * A Volley GET request whose reply body is parsed into a Menu by LoganSquare. Each top-level
 * category is passed to Menu.setDefaultGroupModifier before the menu reaches the response
 * listener. A parse failure reaches the error listener as a ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.io.IOException;

/**
 * Fetches the menu "frame": the category tree without products, whose categories are later
 * filled one by one by CategoryRequest. Parsed like MenuRequest.
 */
public class MenuCascadeRequest extends PrettyBaseRequest<Menu> {

    public MenuCascadeRequest(Context context, Response.Listener<Menu> responseListener,
                              Response.ErrorListener errorListener) {
        // The flag is appended with '&', so this URL only works if Constants.MENU_URL already
        // carries a query string.
        super(context, Method.GET, Constants.MENU_URL + "&request_menu_frame=true",
                responseListener, errorListener);
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset.
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            for (Category c : menu.getMenu()) {
                Menu.setDefaultGroupModifier(c);
            }
            // A null cache entry means Volley keeps no cached copy of this reply.
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            // Delivered to the error listener instead of the response listener.
            return Response.error(new ParseError(e));
        }
    }
}

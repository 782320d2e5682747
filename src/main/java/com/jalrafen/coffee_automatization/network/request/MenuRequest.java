/*
 * Loads the menu with a longer timeout and retries, parses it with LoganSquare, and gives every
 * category its default group modifier before the menu is handed to the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.io.IOException;

public class MenuRequest extends PrettyBaseRequest<Menu> {
    private static long timeStart;

    public MenuRequest(final Context context, Response.Listener<Menu> responseListener,
                       Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.MENU_URL, responseListener, errorListener);
        timeStart = System.currentTimeMillis();
        // Each try waits up to 15000 ms, with at most 2 retries. Under Volley's default multiplier
        // of 1, the timeout doubles after each failure: 15 s, then 30 s, then 60 s.
        setRetryPolicy(new DefaultRetryPolicy(15000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        Menu menu;
        try {
            menu = LoganSquare.parse(new String(response.data), Menu.class);
            // Default group modifiers are set during parsing, so the listener always receives
            // categories that already have them.
            for (Category c : menu.getMenu()) {
                Menu.setDefaultGroupModifier(c);
            }
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}

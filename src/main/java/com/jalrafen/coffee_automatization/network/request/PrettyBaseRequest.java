/*
 * Base for the app's Volley requests. The constructor fills process-wide statics (locale, selected
 * company, client id, token) and picks a retry policy by HTTP method. getHeaders sends those
 * values with every call, and deliverResponse hands the parsed result to the stored listener.
 * Subclasses only supply a URL, a listener pair and parseNetworkResponse. The statics are shared
 * by every request, so a value changed by one of them is seen in the headers of all later ones;
 * registration does this for the client id.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

public abstract class PrettyBaseRequest<T> extends Request<T> {

    protected Context mContext;

    public Context getContext() {
        return mContext;
    }

    protected Response.Listener<T> listener;

    public PrettyBaseRequest(Context context, int method, String url,
                              Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Only the application context is kept, so a queued request holds no reference to a
        // shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();

        this.listener = listener;
        // Locale and company are re-read on each construction and overwrite the statics for every
        // request. Client id and token are loaded from storage only while they are still null.
        CURRENT_LOCALE = mContext.getResources().getConfiguration().locale.toString();
        NAMESPACE_AGENT = ProxyData.getSelectedCompany(mContext);
        if(CLIENT_ID_VALUE == null){
            CLIENT_ID_VALUE = UserData.getClientID(mContext);
        }
        if(TOKEN_VALUE == null){
            TOKEN_VALUE = UserData.getToken(context);
        }
        setRetryPolicy(method);
    }


    public static final String USER_AGENT = "User-agent";
    public static final String NAMESPACE = "Namespace";
    public static final String LANGUAGE = "Language";
    public static final String VERSION = "Version";
    public static final String CLIENT_ID = "Client-Id";
    public static final String CITY_ID = "City-Id";
    public static final String TOKEN = "Token";


    public static final String VERSION_USER_AGENT = "naruto/1.69"
            + " ("
            + "Android" + "; "
            + Build.VERSION.SDK_INT
            + ") gzip";

    public static String NAMESPACE_AGENT;
    public static String CURRENT_LOCALE;
    public static int CURRENT_VERSION = 6;

    public static String TOKEN_VALUE;
    public static String CLIENT_ID_VALUE;


    /**
     * GET gets a 15 s timeout with 2 retries and default backoff. POST gets 15 s and no retry, so
     * Volley never resends a POST on timeout. Other methods keep Volley's default policy.
     */
    private void setRetryPolicy(int method) {
        switch (method) {
            case Method.GET:
                this.setRetryPolicy(new DefaultRetryPolicy(15000, 2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                break;
            case Method.POST:
                this.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0.0F));
                break;
        }
    }


    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put(USER_AGENT, VERSION_USER_AGENT);
        headers.put(NAMESPACE, NAMESPACE_AGENT);
        headers.put(LANGUAGE, CURRENT_LOCALE);
        headers.put(VERSION, String.valueOf(CURRENT_VERSION));
        headers.put(CLIENT_ID, CLIENT_ID_VALUE);
        // City-Id is read from storage on every call, unlike the cached token and client id, so a
        // newly saved city shows up in the next request.
        headers.put(CITY_ID, AppConfigData.getSavedCity(mContext));
        headers.put(TOKEN, TOKEN_VALUE);
        return headers;
    }
}

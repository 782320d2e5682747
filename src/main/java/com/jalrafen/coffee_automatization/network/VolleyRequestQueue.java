package com.jalrafen.coffee_automatization.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder of the one Volley RequestQueue. It is built lazily on the application
 * context, so activities, services, receivers and Volley worker threads can all use it safely.
 */
public class VolleyRequestQueue {

    private static volatile VolleyRequestQueue mInstance;

    private final RequestQueue mRequestQueue;

    private VolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static VolleyRequestQueue getInstance(Context context) {
        VolleyRequestQueue instance = mInstance;
        if (instance == null) {
            synchronized (VolleyRequestQueue.class) {
                instance = mInstance;
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new VolleyRequestQueue(appContext != null ? appContext : context);
                    mInstance = instance;
                }
            }
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return mRequestQueue.add(request);
    }

    /**
     * Cancels every queued or running request with this tag. A null tag is ignored (Volley would
     * throw).
     */
    public void cancelAll(Object tag) {
        if (tag != null)
            mRequestQueue.cancelAll(tag);
    }
}

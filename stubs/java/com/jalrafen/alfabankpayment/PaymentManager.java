// Stand-in for com.jalrafen.alfabankpayment.PaymentManager (the company's Alfa-Bank card-binding
// library): the real library is not served by any registry here, and the bank's card-binding
// service cannot be reached. Only the members the app calls: binding a new card is refused through
// the listener, unbinding removes a card from the locally stored list, getCards reads that list.
package com.jalrafen.alfabankpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.alfabankpayment.model.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds and unbinds the client's bank cards and keeps the bound cards (newest last) in the private
 * preferences file "alfabank_cards.emp" as a JSON array.
 */
public class PaymentManager {

    private static final String CARDS_FILE = "alfabank_cards.emp";
    private static final String CARDS = "cards";

    static final String BIND_NOT_AVAILABLE = "Card binding is not available in this build";
    static final String CARD_NOT_FOUND = "The card is not bound";

    private static PaymentManager instance;

    private Context context;
    private AlfaBankListener listener;

    /**
     * Results of bindCard and unbindCard.
     */
    public interface AlfaBankListener {
        void onBindSuccess(Card card);

        void onBindError(String error);

        void onBindNetworkError(VolleyError error);

        void onUnbindSuccess(Card card);

        void onUnbindError(String error);

        void onUnbindNetworkError(VolleyError error);
    }

    private PaymentManager() {
    }

    /**
     * The process-wide manager, now bound to the given activity. The URLs and user agent would be
     * the server's card endpoints; they are unused since binding is not available.
     */
    public static synchronized PaymentManager getInstanсe(String registerUrl, String statusUrl, String reverseUrl,
                                                   String unbindUrl, String userAgent, Activity activity) {
        if (instance == null)
            instance = new PaymentManager();
        instance.context = activity.getApplicationContext();
        return instance;
    }

    public void setAlfaBankListener(AlfaBankListener listener) {
        this.listener = listener;
    }

    /**
     * Refuses: reports onBindError, since the bank's binding service cannot be reached.
     */
    public void bindCard(String clientId) {
        if (listener != null)
            listener.onBindError(BIND_NOT_AVAILABLE);
    }

    /**
     * Removes the card with the same binding id from the stored list and reports onUnbindSuccess,
     * or onUnbindError when no such card is stored.
     */
    public void unbindCard(Card card) {
        List<Card> cards = getCards(context);
        for (int i = 0; i < cards.size(); i++) {
            if (TextUtils.equals(cards.get(i).getBindingId(), card.getBindingId())) {
                cards.remove(i);
                saveCards(context, cards);
                if (listener != null)
                    listener.onUnbindSuccess(card);
                return;
            }
        }
        if (listener != null)
            listener.onUnbindError(CARD_NOT_FOUND);
    }

    /**
     * Binding opens no screen here, so there is no result to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The stored cards, newest last. Never null: an empty list when none is stored.
     */
    public static List<Card> getCards(Context context) {
        String json = prefs(context).getString(CARDS, "");
        if (TextUtils.isEmpty(json))
            return new ArrayList<>();
        List<Card> cards = new Gson().fromJson(json, new TypeToken<ArrayList<Card>>() {
        }.getType());
        return cards == null ? new ArrayList<Card>() : cards;
    }

    private static void saveCards(Context context, List<Card> cards) {
        prefs(context).edit().putString(CARDS, new Gson().toJson(cards)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CARDS_FILE, Context.MODE_PRIVATE);
    }
}

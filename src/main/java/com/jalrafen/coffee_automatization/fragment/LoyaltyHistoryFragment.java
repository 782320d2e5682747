/*
 * Shows a loyalty balance and its history list, taken from a LoyaltyHistoryData that travels in
 * the fragment's arguments. instance() packs the cashback flag and the data into a Bundle,
 * onCreate reads both back into fields, onCreateView finds the two views, and onViewCreated fills
 * them, so onCreate must have run before the views are filled. The same cashback flag goes to both
 * the balance formatter and the list adapter, which keeps the header and the rows in the same
 * unit.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.LoyaltyHistoryRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class LoyaltyHistoryFragment extends Fragment {

    private static String IS_CASHBACK = "is_cashback";
    private static String DATA = "data";
    private static String TAG = "LoyaltyHistoryFragment";

    private boolean isCashback;
    private TextView quantityTextView;
    private RecyclerView recyclerView;
    private LoyaltyHistoryData data;
    private List<LoyaltyHistoryItem> items;

    /**
     * Values go into arguments rather than into fields so they are restored when the system
     * recreates the fragment.
     */
    public static LoyaltyHistoryFragment instance(boolean isCashback, LoyaltyHistoryData data) {
        LoyaltyHistoryFragment fragment = new LoyaltyHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CASHBACK, isCashback);
        args.putParcelable(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not built through instance(), and the next line
        // then throws.
        Bundle bundle = getArguments();
        isCashback = bundle.getBoolean(IS_CASHBACK);
        data = bundle.getParcelable(DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loyalty_history, container, false);
        quantityTextView = (TextView) rootView.findViewById(R.id.ch_textview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ch_recyclerview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quantityTextView.setText(Helper.rubConverter(getActivity(), data.getBalance(), isCashback));
        LoyaltyHistoryRecyclerViewAdapter adapter = new LoyaltyHistoryRecyclerViewAdapter(getActivity(), data.getHistoryItems(), isCashback);
        // The list is vertical and not reversed, so history rows appear in the order
        // getHistoryItems() returns them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

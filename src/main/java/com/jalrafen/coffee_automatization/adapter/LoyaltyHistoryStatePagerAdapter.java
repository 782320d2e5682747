/*
 * Drives a two-page pager of loyalty history. Page 0 is a LoyaltyHistoryFragment for the cashback
 * data and page 1 is one for the points data, both taken as given to the constructor. Page titles
 * come from string resources in the same order.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.LoyaltyHistoryFragment;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;

public class LoyaltyHistoryStatePagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private LoyaltyHistoryData cashbackData;
    private LoyaltyHistoryData pointsData;


    public LoyaltyHistoryStatePagerAdapter(FragmentManager fm, Context context, LoyaltyHistoryData cashbackData, LoyaltyHistoryData pointsData) {
        super(fm);
        this.context = context;
        this.cashbackData = cashbackData;
        this.pointsData = pointsData;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the points page, so this mapping, getCount's fixed 2
        // and getPageTitle must change together.
        return position == 0 ? LoyaltyHistoryFragment.instance(true, cashbackData) : LoyaltyHistoryFragment.instance(false, pointsData);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are resolved from resources on each call, so they follow the context's current
        // locale.
        return position == 0 ? context.getString(R.string.cashback_history) : context.getString(R.string.points_history);
    }
}

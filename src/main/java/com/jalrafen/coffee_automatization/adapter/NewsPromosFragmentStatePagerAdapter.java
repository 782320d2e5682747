package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.NewsFragment;

/**
 * Pages of the news section (NewsAndPromosSlidePagerFragment). There is one page, the news list;
 * getItem and getPageTitle must keep the same order if pages are added.
 */
public class NewsPromosFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;

    public NewsPromosFragmentStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return new NewsFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(R.string.news);
    }
}

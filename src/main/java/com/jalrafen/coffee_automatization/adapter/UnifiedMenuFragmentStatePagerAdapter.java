package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu pager of the unified multi-company app: one page per top-level category of the cached
 * menu, with no categories overview page. Only the "heycoffee" flavour uses it.
 */
public class UnifiedMenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> menu;

    public UnifiedMenuFragmentStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        Menu cachedMenu = LoadedData.getMenu(context);
        menu = cachedMenu != null && cachedMenu.getMenu() != null
                ? cachedMenu.getMenu() : new ArrayList<Category>();
    }

    @Override
    public Fragment getItem(int position) {
        return MenuPageFragment.newInstance(menu.get(position));
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menu.get(position).getInfo().getTitle();
    }
}

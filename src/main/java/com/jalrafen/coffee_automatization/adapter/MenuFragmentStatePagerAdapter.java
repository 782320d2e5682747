/*
 * Pages through a menu in which each category gets its own MenuPageFragment, optionally preceded
 * by a CategoriesPageFragment that lists every category. When that extra page is present, all
 * category pages shift by one position, and getCount, getItem and getPageTitle must apply the same
 * offset. The page last made primary is remembered if it implements Update. notifyDataSetChanged
 * forwards to it so the visible page can refresh itself.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.CategoriesPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class MenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> menu;
    private Update callback;
    private CategoryAdapter.OnItemClickListener extraCategoriesOnItemClickListener;
    private Context mContext;

    public interface Update {
        void update();
    }

    public boolean hasExtraCategoryFragment() {
        // The extra page depends only on the category count, since the string test compares two
        // fixed literals. For example, 5 categories give 6 pages, with category 0 at position 1.
        return menu.size() > 3 && !"naruto".contains("heycoffee");
    }

    public MenuFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Category> menu, CategoryAdapter.OnItemClickListener extraCategoriesOnItemClickListener) {
        super(fm);
        mContext = context;
        this.menu = menu;
        this.extraCategoriesOnItemClickListener = extraCategoriesOnItemClickListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A primary page that does not implement Update leaves the previously stored callback in
        // place.
        if (object instanceof Update) {
            callback = (Update) object;
        }
    }

    @Override
    public int getCount() {
        return menu.size() + (hasExtraCategoryFragment() ? 1 : 0);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 becomes the category list only when the extra page exists. Otherwise one is
        // subtracted, so with the extra page position 3 maps to menu index 2.
        return hasExtraCategoryFragment() && position == 0
                ? CategoriesPageFragment.newInstance(menu, extraCategoriesOnItemClickListener)
                : MenuPageFragment.newInstance(menu.get(position - (hasExtraCategoryFragment() ? 1 : 0)));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hasExtraCategoryFragment() && position == 0 ?
                mContext.getString(R.string.categories) : menu.get(position - (hasExtraCategoryFragment() ? 1 : 0)).getInfo().getTitle();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The callback stays null until setPrimaryItem has seen a page implementing Update, so an
        // early notify only refreshes the pager.
        if (callback != null) callback.update();
    }
}

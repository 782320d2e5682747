package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;

import java.util.Collection;
import java.util.List;

/**
 * Rows of the settings list: an icon (none for icon 0) and the title. Type 2 rows (PayPal) keep
 * the brand image's own colours; ordinary icons take the app colour.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsMenuItem> {

    private final LayoutInflater inflater;

    public SettingsAdapter(Context context, List<SettingsMenuItem> items) {
        super(context, R.layout.item_settings, items);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows instead of appending: SettingsFragment passes a freshly built full list
     * each time, also when rebuilding after a PayPal unbind.
     */
    @Override
    public void addAll(Collection<? extends SettingsMenuItem> collection) {
        setNotifyOnChange(false);
        clear();
        super.addAll(collection);
        // Also turns notify-on-change back on.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_settings, parent, false);
        SettingsMenuItem item = getItem(position);

        ImageView icon = (ImageView) view.findViewById(R.id.settings_icon);
        TextView title = (TextView) view.findViewById(R.id.settings_title);

        title.setText(item.getTitle());
        BaseAppCompatActivity.coloringText(getContext(), title);

        if (item.getIconRes() != 0) {
            // mutate() so a colour filter stays on this row's copy of the drawable.
            Drawable drawable = ContextCompat.getDrawable(getContext(), item.getIconRes()).mutate();
            if (item.getType() != 2) {
                BaseAppCompatActivity.coloringFilterToDrawable(getContext(), drawable);
            }
            icon.setImageDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}

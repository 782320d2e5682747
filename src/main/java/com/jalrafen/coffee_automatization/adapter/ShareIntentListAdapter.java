/*
 * Fills the share chooser's rows. For each position, getView inflates the given layout or reuses a
 * row, casts the item to ResolveInfo, and asks the PackageManager for that app's icon and label.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

/**
 * Rows of the share chooser (ShareDialogFragment): each item is a ResolveInfo of an app that can
 * share, shown with its icon and label.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

    private final Activity activity;
    /**
     * The layout must contain views with ids icon and label; getView looks them up on every bind.
     */
    private final int layoutId;

    public ShareIntentListAdapter(Activity activity, int layoutId, Object[] items) {
        super(activity, layoutId, items);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layoutId, parent, false);
        // Every item must be a ResolveInfo, although the array type allows any Object; any other
        // type fails this cast.
        ResolveInfo info = (ResolveInfo) getItem(position);
        PackageManager packageManager = activity.getPackageManager();

        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
        ((TextView) row.findViewById(R.id.label)).setText(info.loadLabel(packageManager));
        return row;
    }
}

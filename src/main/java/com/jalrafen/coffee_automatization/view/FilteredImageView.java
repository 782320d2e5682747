package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalrafen.coffee_automatization.util.Helper;

/**
 * ImageView for list icons that tints its image with the company's base colour, under the same
 * rule the shell uses for themed views (BaseAppCompatActivity): configured colours and the
 * "moreman" flavour. Otherwise it shows the image as it is.
 */
public class FilteredImageView extends AppCompatImageView {

    public FilteredImageView(Context context) {
        super(context);
        applyFilter();
    }

    public FilteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilter();
    }

    public FilteredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFilter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyFilter();
    }

    private void applyFilter() {
        if (isInEditMode()) return;
        if (Helper.hasColors(getContext()) && "naruto".contains("moreman")) {
            setColorFilter(Helper.baseColor, PorterDuff.Mode.SRC_IN);
        }
    }
}

/*
 * Base activity that can tint the system bars when it is created and that drops transition
 * animations on Asus devices. Its static helpers apply theme colors to toolbars, backgrounds,
 * text, buttons, drawables, floating action buttons, navigation items and progress bars. Each
 * helper checks its branches in order. One branch parses the company's action color from a hex
 * string, another uses a color already held in a static field of Helper, and if neither check
 * passes the widget is left untouched, except in coloringButtonText, which falls back to a
 * resource color. It also satisfies PermissionDialogFragment.IAskPermission by asking for runtime
 * permissions again.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.fragment.dialog.PermissionDialogFragment;
import com.jalrafen.coffee_automatization.util.Helper;

public class BaseAppCompatActivity extends AppCompatActivity implements PermissionDialogFragment.IAskPermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the window and the support delegate exist before any
        // window flags are changed.
        super.onCreate(savedInstanceState);

        if (Helper.hasColors(this)) {
            if ("naruto".contains("moreman")) {

                // setStatusBarColor only takes effect when the window draws its own system bar
                // backgrounds and the status bar is not translucent, so the flags are set before
                // the colors.
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // Window.setStatusBarColor and setNavigationBarColor only exist from API 21
                // (Lollipop), so older devices keep their default bar colors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Helper.statusBarColor);
                    window.setNavigationBarColor(Helper.navigationBarColor);
                }
            }
        }
    }

    @Override
    public void overridePendingTransition(int imgIn, int imgOut) {
        // The manufacturer name is lowercased, so "ASUS" and "Asus" also match. On those devices
        // super is skipped, so the requested animations are dropped and the window's default
        // transition stays.
        if (!Build.MANUFACTURER.toLowerCase().contains("asus"))
            super.overridePendingTransition(imgIn, imgOut);
    }

    public static void coloringToolbar(Context mContext, Toolbar toolbar) {
        // In the demo branch only the background changes and the title keeps its current color.
        // The other branch sets both.
        if ("naruto".contains("demo")) {
            toolbar.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(mContext)));
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            toolbar.setTitleTextColor(Helper.toolbarTextColor);
            toolbar.setBackgroundColor(Helper.toolbarColor);
        }
    }

    public static void coloringViewBackground(Context mContext, View view) {
        // A null view is ignored, so callers can pass a view that may be missing from the layout.
        if (view != null)
            if ("naruto".contains("demo")) {
                view.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(mContext)));
            } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
                view.setBackgroundColor(Helper.baseColor);
            }
    }


    public static void coloringTabLayout(Context mContext, View view) {
        if (view != null)
            if ("naruto".contains("demo")) {
                view.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(mContext)));
            } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
                // Tab layouts take the toolbar color rather than the base color, so they blend
                // with the toolbar above them.
                view.setBackgroundColor(Helper.toolbarColor);
            }
    }

    public static void coloringViewBackgroundWithShadow(Context mContext, View view) {

        if ("naruto".contains("noonoodles")) {
            // Prefixing "#CC" to six hex digits makes an #AARRGGBB string whose alpha byte is 0xCC
            // (204 of 255), so the background is partly transparent.
            view.setBackgroundColor(Color.parseColor("#CC" + "faa21b"));
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            // The '#' is stripped from the configured base color so the alpha can be put in front,
            // for example "#112233" becomes "#CC112233". A base color that already has eight
            // digits would give ten digits, which Color.parseColor rejects with
            // IllegalArgumentException.
            view.setBackgroundColor(Color.parseColor("#CC" + AppConfigData.Colors.getBaseColor(mContext).replace("#", "")));
        }
    }

    public static void coloringTextToBase(Context mContext, TextView textView) {
        if ("naruto".contains("demo")) {
            textView.setTextColor(Color.parseColor(CompanyData.getActionColor(mContext)));
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.baseColor);
        }
    }


    public static void coloringText(Context mContext, TextView textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringTextError(Context mContext, TextView textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.errorColor);
        }
    }

    public static void coloringTextHint(Context mContext, TextView textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setHintTextColor(Helper.errorColor);
        }
    }

    public static void coloringTextRadioButton(Context mContext, RadioButton textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringTextCheckbox(Context mContext, CheckBox textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringTextSwitch(Context mContext, Switch textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.baseTextColor);
        }
    }

    public static void coloringAdditionalText(Context mContext, TextView textView) {
        if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.additionalTextColor);
        }
    }

    public static void coloringButtonText(Context mContext, Button textView) {
        if ("naruto".contains("demo")) {
            textView.setTextColor(Color.parseColor(CompanyData.getActionColor(mContext)));
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            textView.setTextColor(Helper.baseColor);
        } else textView.setTextColor(mContext.getResources().getColor(R.color.main));
    }

    public static void coloringFilterToDrawable(Context mContext, Drawable drawable) {
        if ("naruto".contains("demo")) {
            // SRC_IN keeps the drawable's alpha shape but replaces every visible pixel with the
            // given color, so the icon becomes a flat tint.
            drawable.setColorFilter(Color.parseColor(CompanyData.getActionColor(mContext)), PorterDuff.Mode.SRC_IN);
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            drawable.setColorFilter(Helper.baseColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void coloringFloatingActionButton(Context mContext, FloatingActionButton floatingActionButton) {
        if ("naruto".contains("demo")) {
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(CompanyData.getActionColor(mContext))));
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Helper.toolbarColor));
        }
    }

    public static void coloringNavigationViewItems(Context mContext, NavigationView navigationView) {
        // Unlike most helpers, the demo branch here also requires Helper.hasColors.
        if (Helper.hasColors(mContext) && "naruto".contains("demo")) {
            // ColorStateList matches the state sets in order: checked items get the first color,
            // and the empty set matches every other state and gets R.color.inactive_icon. Putting
            // the empty set first would make it match everything.
            ColorStateList mTabColorList = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.parseColor(CompanyData.getActionColor(mContext)), mContext.getResources().getColor(R.color.inactive_icon)});
            // The same list is used for both icons and text, so the checked item's icon and label
            // always share one color.
            navigationView.setItemIconTintList(mTabColorList);
            navigationView.setItemTextColor(mTabColorList);
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            ColorStateList mTabColorList = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Helper.toolbarColor, mContext.getResources().getColor(R.color.inactive_icon)});
            navigationView.setItemIconTintList(mTabColorList);
            navigationView.setItemTextColor(mTabColorList);
        }
    }

    public static void coloringProgressBar(Context mContext, ProgressBar progressBar) {
        if (Helper.hasColors(mContext) && "naruto".contains("demo")) {
            // MULTIPLY multiplies each pixel of the indeterminate drawable by the color, so the
            // result depends on the drawable's own colors rather than replacing them as SRC_IN
            // does.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(CompanyData.getActionColor(mContext)), PorterDuff.Mode.MULTIPLY);
        } else if (Helper.hasColors(mContext) && "naruto".contains("moreman")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Helper.baseColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void retryAskPermission(String[] permissions, int requestCode) {
        // The result is delivered to this activity's onRequestPermissionsResult with the same
        // requestCode, so a caller can tell a retried request from the first one.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }
}

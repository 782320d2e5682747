package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: logging, toasts, unit conversion, price / distance /
 * date formatting, schedule parsing, barcodes, and the brand colours configured on the server.
 */
public final class Helper {

    private static final String TAG = "coffee_automatization";

    /**
     * Currency pattern used when the company info carries none (`currency.pattern_android` empty).
     */
    private static final String DEFAULT_CURRENCY_PATTERN = "%s \u20BD";

    /**
     * Brand colours loaded from AppConfigData.Colors by hasColors. They keep their last values
     * (or the defaults below) while no colours are configured.
     */
    public static int baseColor = Color.BLACK;
    public static int baseTextColor = Color.BLACK;
    public static int toolbarColor = Color.BLACK;
    public static int toolbarTextColor = Color.WHITE;
    public static int additionalTextColor = Color.GRAY;
    public static int errorColor = Color.RED;
    public static int statusBarColor = Color.BLACK;
    public static int navigationBarColor = Color.BLACK;

    private Helper() {
    }

    // ------------------------------------------------------------------ logging

    public static void logError(String msg) {
        logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void logVerbose(String msg) {
        logVerbose(TAG, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag == null ? TAG : tag, String.valueOf(msg));
    }

    // ------------------------------------------------------------------ UI helpers

    /**
     * Shows a short toast. Safe to call from any thread: off the main thread the toast is posted
     * to the main looper.
     */
    public static void toast(final Context context, final String text) {
        if (context == null)
            return;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Makes a ListView placed inside a ScrollView as tall as all its rows, so it does not scroll
     * by itself. With withDividers the divider heights between rows are added as well.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean withDividers) {
        if (listView == null)
            return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            view = adapter.getView(i, view, listView);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }
        if (withDividers && count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Tints the selection dividers of a NumberPicker with the company's action colour, or
     * R.color.main when none is stored. Uses the hidden field mSelectionDivider; when it is not
     * accessible the picker is left as it is.
     */
    public static void setDividerColor(NumberPicker picker, Context context) {
        if (picker == null || context == null)
            return;
        int color;
        Integer action = parseColorOrNull(CompanyData.getActionColor(context));
        if (action != null) {
            color = action;
        } else {
            try {
                color = ContextCompat.getColor(context, R.color.main);
            } catch (Exception e) {
                return;
            }
        }
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (Throwable e) {
            logError("Helper", "setDividerColor: " + e);
        }
    }

    // ------------------------------------------------------------------ formatting

    /**
     * Formats a price with the company currency pattern (CompanyData.getCurrency, the
     * `currency.pattern_android` of /api/company/info). The amount is rendered as "150" when whole
     * and "150.50" otherwise (dot separator). The pattern may be a format string taking that text
     * ("%s ₽", "$%s"), a numeric format ("%.2f руб."), or a bare symbol without '%' ("₽", which
     * gives "150 ₽"). An empty or unusable pattern falls back to "%s ₽".
     */
    public static String getFormattedPrice(double price, Context context) {
        String amount = formatAmount(price);
        String pattern = context != null ? CompanyData.getCurrency(context) : null;
        if (TextUtils.isEmpty(pattern))
            return String.format(Locale.US, DEFAULT_CURRENCY_PATTERN, amount);
        if (!pattern.contains("%"))
            return amount + " " + pattern;
        try {
            return String.format(Locale.US, pattern, amount);
        } catch (IllegalFormatException e) {
            try {
                return String.format(Locale.US, pattern, price);
            } catch (IllegalFormatException e2) {
                try {
                    return String.format(Locale.US, pattern, Math.round(price));
                } catch (IllegalFormatException e3) {
                    return String.format(Locale.US, DEFAULT_CURRENCY_PATTERN, amount);
                }
            }
        }
    }

    private static String formatAmount(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        if (rounded == Math.rint(rounded))
            return String.format(Locale.US, "%d", (long) rounded);
        return String.format(Locale.US, "%.2f", rounded);
    }

    /**
     * Human-readable distance. The server sends each venue's `distance` in kilometres; below one
     * kilometre it is shown in metres ("350 m"), otherwise with one decimal ("1.2 km"). The units
     * are Russian ("м", "км") on a Russian device.
     */
    public static String calculateDistance(double distanceKm, Context context) {
        boolean ru = isRussian(context);
        if (distanceKm < 1) {
            long meters = Math.round(distanceKm * 1000);
            return String.format(Locale.US, "%d %s", meters, ru ? "м" : "m");
        }
        return String.format(Locale.US, "%.1f %s", distanceKm, ru ? "км" : "km");
    }

    /**
     * Date and time as "dd.MM.yyyy HH:mm" in the device time zone; "" for null.
     */
    public static String dateString(Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Loyalty amount text. Cashback is money: "12.50 ₽". Points are shown as a bare number,
     * without decimals when whole ("120", "12.5").
     */
    public static String rubConverter(Context context, double amount, boolean isCashback) {
        if (isCashback)
            return String.format(Locale.US, "%.2f \u20BD", amount);
        double rounded = Math.round(amount * 100) / 100.0;
        if (rounded == Math.rint(rounded))
            return String.format(Locale.US, "%d", (long) rounded);
        String text = String.format(Locale.US, "%.2f", rounded);
        return text.endsWith("0") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * EAN-8 string for a code: the code's last 7 digits (zero-padded) followed by the standard
     * check digit (weights 3,1,3,1,3,1,3 from the left). For example 1234567 gives "12345670".
     */
    public static String getEAN8(int code) {
        String digits = String.format(Locale.US, "%07d", Math.abs((long) code) % 10000000L);
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            int d = digits.charAt(i) - '0';
            sum += (i % 2 == 0) ? d * 3 : d;
        }
        int check = (10 - sum % 10) % 10;
        return digits + check;
    }

    /**
     * Social-network code of a sharing app, used as the index into the share info's `urls` array
     * (/api/shared/invitation/get_url): 0 SMS and any other messenger, 1 VK, 2 Facebook,
     * 3 Twitter, 4 Telegram, 5 WhatsApp. The server must send at least 6 urls in that order.
     */
    public static int packageToSNCode(String packageName) {
        if (packageName == null)
            return 0;
        String name = packageName.toLowerCase(Locale.US);
        if (name.contains("vkontakte") || name.startsWith("com.vk") || name.contains(".vk"))
            return 1;
        if (name.contains("facebook"))
            return 2;
        if (name.contains("twitter"))
            return 3;
        if (name.contains("telegram"))
            return 4;
        if (name.contains("whatsapp"))
            return 5;
        return 0;
    }

    // ------------------------------------------------------------------ data

    /**
     * Converts a venue's raw schedule into the text that model.Venue keeps as `schedule`.
     * <p>
     * Input: a JSON array of periods, each
     * {@code {"days":[1,2,3,4,5],"hours":"08:00-22:00","breaks":["13:00-14:00"]}} where days are
     * 1=Monday..7=Sunday, `hours` is "HH:mm-HH:mm" and `breaks` (optional) is a list of
     * "HH:mm-HH:mm". A period without `days` applies to every day; a plain string element is
     * copied as it is.
     * <p>
     * Output: one line per period, joined with '\n', e.g.
     * "Mon–Fri 08:00–22:00 (break 13:00–14:00)" and "Sat, Sun 10:00–20:00". Consecutive days
     * are shown as a range, day names are the device locale's short names, and on a Russian
     * device "break" reads "перерыв". A null or empty array gives "".
     */
    public static String parsingSchedule(Context context, JSONArray schedule) {
        if (schedule == null || schedule.length() == 0)
            return "";
        boolean ru = isRussian(context);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < schedule.length(); i++) {
            String line;
            JSONObject period = schedule.optJSONObject(i);
            if (period == null) {
                line = schedule.optString(i, "").trim();
            } else {
                StringBuilder sb = new StringBuilder();
                String days = daysToString(period.optJSONArray("days"));
                if (days.length() > 0)
                    sb.append(days);
                String hours = period.optString("hours", "").trim();
                if (hours.length() > 0) {
                    if (sb.length() > 0)
                        sb.append(' ');
                    sb.append(dash(hours));
                }
                JSONArray breaks = period.optJSONArray("breaks");
                if (breaks != null && breaks.length() > 0) {
                    List<String> parts = new ArrayList<>();
                    for (int b = 0; b < breaks.length(); b++) {
                        String br = breaks.optString(b, "").trim();
                        if (br.length() > 0)
                            parts.add(dash(br));
                    }
                    if (!parts.isEmpty()) {
                        if (sb.length() > 0)
                            sb.append(' ');
                        sb.append('(').append(ru ? "перерыв " : "break ")
                                .append(TextUtils.join(", ", parts)).append(')');
                    }
                }
                line = sb.toString();
            }
            if (line.length() == 0)
                continue;
            if (result.length() > 0)
                result.append('\n');
            result.append(line);
        }
        return result.toString();
    }

    private static String dash(String range) {
        return range.replace(" - ", "\u2013").replace("-", "\u2013");
    }

    /**
     * Days 1=Monday..7=Sunday as short names, consecutive runs of three or more as "Mon–Fri".
     */
    private static String daysToString(JSONArray days) {
        if (days == null || days.length() == 0)
            return "";
        boolean[] present = new boolean[8];
        for (int i = 0; i < days.length(); i++) {
            int d = days.optInt(i, 0);
            if (d >= 1 && d <= 7)
                present[d] = true;
        }
        String[] shortNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        List<String> parts = new ArrayList<>();
        int d = 1;
        while (d <= 7) {
            if (!present[d]) {
                d++;
                continue;
            }
            int end = d;
            while (end + 1 <= 7 && present[end + 1])
                end++;
            if (end - d >= 2) {
                parts.add(dayName(shortNames, d) + "\u2013" + dayName(shortNames, end));
            } else {
                for (int k = d; k <= end; k++)
                    parts.add(dayName(shortNames, k));
            }
            d = end + 1;
        }
        return TextUtils.join(", ", parts);
    }

    private static String dayName(String[] shortNames, int day) {
        // 1=Monday..7=Sunday -> Calendar.MONDAY(2)..Calendar.SATURDAY(7), Calendar.SUNDAY(1)
        int calendarDay = day == 7 ? Calendar.SUNDAY : day + 1;
        String name = shortNames[calendarDay];
        if (name == null || name.length() == 0)
            return String.valueOf(day);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static boolean isRussian(Context context) {
        Locale locale = Locale.getDefault();
        if (context != null) {
            try {
                locale = context.getResources().getConfiguration().locale;
            } catch (Exception ignored) {
            }
        }
        return locale != null && "ru".equals(locale.getLanguage());
    }

    // ------------------------------------------------------------------ colours

    /**
     * Loads the brand colours stored in AppConfigData.Colors into the static fields and returns
     * true when a valid base colour is configured. Missing or malformed colours never throw: the
     * toolbar colour falls back to the base colour, the status and navigation bars to the toolbar
     * colour, and the text colours to black / white / grey / red.
     */
    public static boolean hasColors(Context context) {
        if (context == null)
            return false;
        Integer base = parseColorOrNull(AppConfigData.Colors.getBaseColor(context));
        if (base == null)
            return false;
        baseColor = base;
        toolbarColor = orDefault(AppConfigData.Colors.getToolbarColor(context), baseColor);
        toolbarTextColor = orDefault(AppConfigData.Colors.getToolbarTextColor(context), Color.WHITE);
        baseTextColor = orDefault(AppConfigData.Colors.getBaseTextColor(context), Color.BLACK);
        additionalTextColor = orDefault(AppConfigData.Colors.getAdditionalTextColor(context), Color.GRAY);
        errorColor = orDefault(AppConfigData.Colors.getErrorColor(context), Color.RED);
        statusBarColor = orDefault(AppConfigData.Colors.getStatusBarColor(context), toolbarColor);
        navigationBarColor = orDefault(AppConfigData.Colors.getNavigationBarColor(context), toolbarColor);
        return true;
    }

    private static int orDefault(String value, int fallback) {
        Integer color = parseColorOrNull(value);
        return color == null ? fallback : color;
    }

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or the same without '#'; null when empty or invalid.
     */
    private static Integer parseColorOrNull(String value) {
        if (value == null)
            return null;
        String s = value.trim();
        if (s.length() == 0)
            return null;
        if (!s.startsWith("#"))
            s = "#" + s;
        try {
            return Color.parseColor(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Builds a profile dialog in which the user edits name, phone, email and any extra fields from
 * module 4. Values are stored in UserData only when OK is pressed. onCreate loads the module and
 * its groups, onCreateDialog inflates the rows, prefills them and wires their listeners, and
 * onStart tints the OK button once the dialog exists. Edits to extra fields go into a static
 * two-level map keyed by group and field, and OK copies that map into UserData. On OK the two
 * listener interfaces let the host refresh its order button and start SMS confirmation of a
 * changed phone.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.maskededittext.MaskedEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two interfaces connect the dialog to its host: UserInfoSetUpListener is called after every save,
 * and PhoneConfirmationCallback receives a newly entered phone number.
 */
public class UserInfoDialogFragment extends DialogFragment {

    public static final String TAG = "UserInfoDialogFragment";

    private Context context;
    private VolleyRequestQueue queue;
    /**
     * Defaults to a listener that does nothing, so the OK handler can call it without a null check
     * even if setCallback was never used.
     */
    private UserInfoSetUpListener callback = new UserInfoSetUpListener() {
        @Override
        public void updateOrderButtonStateDialog() {

        }
    };
    /**
     * May stay null; the OK handler checks for null before using it.
     */
    private PhoneConfirmationCallback phoneCallback;
    private List<EditText> views;
    private View viewName;
    private View viewPhone;
    private View viewMail;
    private View viewExtra;
    private View viewExtra1;
    private View viewExtra2;
    /**
     * Null when ModulesData has no module 4; every loop over extra fields is guarded by this null
     * check.
     */
    private AdditionalProfileFields additionalProfileFields;
    /**
     * Never null after onCreate: when the module is absent it is an empty list.
     */
    private List<Group> groups;
    private boolean registerBySMS;
    /**
     * Set in the OK handler when the entered phone differs from the stored one; it is never reset
     * to false, so once set it stays true for this instance.
     */
    private boolean phoneChanged;

    /**
     * Static, so it is shared by every instance and kept after the dialog closes. Keys are group
     * names, then field names. Values are Strings, or Integers for counters and checkboxes.
     * onCreateDialog seeds an entry only if its key is missing, so an edit made in an earlier
     * dialog is shown again even if that dialog was cancelled.
     */
    private static Map<String, Map<String, Object>> extraProfileFieldModuleData = new HashMap<>();

    public static UserInfoDialogFragment newInstance() {
        return new UserInfoDialogFragment();
    }

    /**
     * Sets up state that onCreateDialog needs. It runs before onCreateDialog in the fragment
     * lifecycle, so context, groups and queue are ready when the rows are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        views = new ArrayList<EditText>();
        // The module is cast to AdditionalProfileFields, so an object of another type under id 4
        // would throw ClassCastException here.
        additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(context, 4);
        groups = additionalProfileFields == null ? new ArrayList<Group>() : additionalProfileFields.getGroups();
        queue = VolleyRequestQueue.getInstance(context);
    }

    /**
     * Replaces the no-op default; passing null would make the OK handler throw.
     */
    public void setCallback(UserInfoSetUpListener callBack) {
        this.callback = callBack;
    }

    public void setOnPhoneConfirm(PhoneConfirmationCallback callBack) {
        this.phoneCallback = callBack;
    }

    /**
     * DialogFragment.onStart shows the dialog, and AlertDialog buttons only exist after that, so
     * the tint is applied after super.onStart().
     */
    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            Button buttonOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            BaseAppCompatActivity.coloringButtonText(getContext(), buttonOK);
        }
    }

    /**
     * Converts using the logical density (densityDpi) over 160. For example, with densityDpi 320,
     * dpToPx(16) returns 32.
     */
    public int dpToPx(int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Builds one vertical LinearLayout: name, phone and email rows first, then an optional text
     * from module 17, then one row per extra field, each group's fields in sorted order. Each row
     * is prefilled from UserData or from the shared map. Nothing is saved while the user types.
     * Text fields only send analytics, and extra-field widgets only update the shared map. The
     * positive button writes everything.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout rootView = new LinearLayout(context);

        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.white));

        final EditText emailET;
        final EditText extraEditText;
        registerBySMS = true;

        // Views are inflated with a null parent, so the layout params in their XML roots are not
        // applied until addView gives them the parent's defaults.
        viewName = inflater.inflate(R.layout.profile_item_name, null);
        viewPhone = inflater.inflate(R.layout.profile_item_phone, null);
        viewMail = inflater.inflate(R.layout.profile_item_email, null);
        // viewExtra is filled with the contract number and read again on OK, whether or not it is
        // added to the layout.
        viewExtra = inflater.inflate(R.layout.profile_item_contract_number, null);
        viewExtra1 = inflater.inflate(R.layout.profile_item_contract_number, null);
        viewExtra2 = inflater.inflate(R.layout.profile_item_contract_number, null);
        emailET = viewMail.findViewById(R.id.editText);
        extraEditText = viewExtra.findViewById(R.id.editText);
        final EditText nameEditText = viewName.findViewById(R.id.editText);
        final MaskedEditText phoneEditText = viewPhone.findViewById(R.id.editText);

        // Only the first row gets top padding, which separates it from the dialog edge.
        viewName.setPadding(0, dpToPx(16), 0, 0);

        final String mask;
        String code;
        String maskNew = AppConfigData.PhoneMask.getMask(getActivity());

        // An empty mask or the literal "None" falls back to the built-in mask.
        if(TextUtils.isEmpty(maskNew) || maskNew.equals("None")) maskNew = "+* (***) ***-**-**";

        code = AppConfigData.PhoneMask.getCode(getActivity());
        // When the mask contains a plus, its first character is dropped. With the default "+*
        // (***) ***-**-**" the field mask becomes "* (***) ***-**-**", and the same string is
        // shown as the hint.
        if(maskNew.contains("+")){
            mask = maskNew.substring(1, maskNew.length());
        } else {
            mask = maskNew;
        }
        String userPhone = UserData.getUserPhone(context);
        phoneEditText.setHint(mask);

        Helper.logError("mask","mask: "+mask);
        Helper.logError("code","code: "+code);

        if (!TextUtils.isEmpty(mask)) {
            phoneEditText.setMask(mask);
        }
        // With no stored phone the field starts with the country code, so the user types only the
        // rest of the number.
        if (TextUtils.isEmpty(userPhone)) {
            userPhone = code;
        }
        phoneEditText.setText(userPhone);

        // setSelection throws if the position is past the end of the text the field now holds. The
        // exception is only logged, so the dialog still opens.
        try {
            if (!userPhone.isEmpty()) {
                phoneEditText.setSelection(userPhone.length());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into a final local so that the phone watcher and the OK handler, both anonymous
        // classes, can read it.
        final String finalCode = code;

        rootView.addView(viewName);
        rootView.addView(viewPhone);
        rootView.addView(viewMail);

        if ("naruto".contains("vodaonline")) {
            rootView.addView(viewExtra);
        }

        // Module 17, if present, adds a plain text line whose content is the module's toString.
        // Its 16dp side and bottom margins come from dpToPx.
        if(ModulesData.hasModule(context, 17)) {

            TextView tv = new TextView(context);
            tv.setText(ModulesData.getModule(context, 17).toString());
            LinearLayout.LayoutParams params =
                    new LinearLayout.
                            LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(16), 0, dpToPx(16), dpToPx(16));
            tv.setLayoutParams(params);
            rootView.addView(tv);
        }

        // The cursor is placed at the end of the stored name. The same is done for email and
        // contract below.
        String userName = UserData.getUserName(context);

        nameEditText.setText(userName);
        nameEditText.setSelection(userName.length());
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "name_entered", "" + editable.toString());
            }
        });


        // The formatting watcher is extended only so that analytics can be sent after each change.
        // Every override still calls super, so the platform formatting keeps running.
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // keep the country code prefix in place
                if (s.toString().indexOf(finalCode) != 0) {
                    phoneEditText.setText(finalCode);
                }
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "phone_entered", s.toString());
            }
        });

        String userMail = UserData.getUserMail(context);

        emailET.setText(userMail);
        emailET.setSelection(userMail.length());

        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "mail_entered", "" + editable.toString());
            }
        });


        // This pass fills the shared map with UserData values, adding only keys that are missing.
        // Because of that order, a value already in the map wins over the one on disk. The second
        // pass then builds one widget per field.
        if (additionalProfileFields != null) {
            for (Group g : groups) {
                for (Field f : g.getFields()) {
                    String data = UserData.getAdditionalField(additionalProfileFields.getType(), g.getGroupField(), f.getField(), context);
                    if (!extraProfileFieldModuleData.containsKey(g.getGroupField())) {
                        extraProfileFieldModuleData.put(g.getGroupField(), new HashMap<String, Object>());
                    }
                    if (!extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField())) {
                        extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), data);
                    }
                }
            }

            for (final Group g : groups) {
                List<Field> list = g.getFields();
                // Sorts the list returned by getFields in place. The save loop in the OK handler
                // reads the same groups, but writes are keyed by field name, so the order does not
                // affect what is stored.
                Collections.sort(list);

                for (final Field f : list) {
                    // The type number picks the widget. Types 0 and 1 are text, 2 is a plus/minus
                    // counter, 3 a date picker, 4 a choice list and 5 a checkbox. Any other type
                    // adds no row.
                    switch (f.getType()) {
                        case 0:
                        case 1:
                            String text = "";
                            if (extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField())) {
                                text = extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString();
                            }

                            // Each keystroke overwrites the map entry with the full text and sends
                            // an analytics event named after the group and field, for example
                            // "g_f_entered".
                            View v = UniversalFields.getViewWithEditText(f, text, inflater, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), editable.toString());
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", g.getGroupField(), f.getField()), editable.toString());
                                }
                            });
                            rootView.addView(v);
                            break;
                        case 2:
                            // A counter with no saved value starts at 1, stored as an Integer.
                            // Both click listeners below only report the current map value to
                            // analytics. The value itself is changed only by OnValueChanged.
                            if (!extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField())) {
                                extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), 1);
                            }
                            String val = extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString();
                            View view = UniversalFields.getViewWithPlusMinus(f, val, inflater, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                            String.format("%s_%s_minus_click", g.getGroupField(), f.getField()), extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString());
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                            String.format("%s_%s_entered", g.getGroupField(), f.getField()), extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                            String.format("%s_%s_plus_click", g.getGroupField(), f.getField()), extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString());
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                            String.format("%s_%s_entered", g.getGroupField(), f.getField()), extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString());
                                }
                            }, new UniversalFields.OnValueChangeListener() {
                                @Override
                                public void OnValueChanged(int value) {
                                    extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), value);
                                }
                            });
                            rootView.addView(view);
                            break;
                        // A missing or empty value shows the "not chosen" text. That text goes
                        // only to the widget and is not written to the map, so an untouched date
                        // is never saved.
                        case 3:

                            String date;
                            if (extraProfileFieldModuleData.containsKey(g.getGroupField()) &&
                                    extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField())) {
                                date = extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString();
                                if (TextUtils.isEmpty(date)) {
                                    date = getString(R.string.not_chosen);
                                }
                            } else {
                                date = getString(R.string.not_chosen);
                            }
                            View datePickerLayout = UniversalFields.getViewWithDatePicker(context, f, getActivity().getLayoutInflater(), date, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                    // The picked date is stored as yyyy-MM-dd. The month argument
                                    // is zero-based, as Calendar expects, so a month index of 0 is
                                    // written as "01".
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR, i);
                                    c.set(Calendar.MONTH, i1);
                                    c.set(Calendar.DAY_OF_MONTH, i2);
                                    extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), formatter.format(c.getTime()));
                                }
                            });
                            rootView.addView(datePickerLayout);
                            break;
                        // An empty or missing selection falls back to the variant at the default
                        // index. As with dates, this fallback is not written to the map here.
                        case 4:
                            String selectedVariant;
                            if (extraProfileFieldModuleData.containsKey(g.getGroupField()) && extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField())) {
                                selectedVariant = extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString();
                                if (TextUtils.isEmpty(selectedVariant)) {
                                    selectedVariant = f.getOptions().getVariants().get(f.getOptions().getDefaultVariant());
                                }
                            } else {
                                selectedVariant = f.getOptions().getVariants().get(f.getOptions().getDefaultVariant());
                            }
                            View spinnerLayout = UniversalFields.getViewWithChoices(context, f, getActivity().getLayoutInflater(), new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The map stores the variant text at the selected position,
                                    // not the index. This assumes the adapter positions match the
                                    // order of getVariants.
                                    extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), f.getOptions().getVariants().get(i));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            }, selectedVariant);
                            rootView.addView(spinnerLayout);
                            break;
                        // The checkbox state is passed as "0" or a saved value, and every change
                        // stores the Integer 1 or 0.
                        case 5:
                            String isselected;
                            if (extraProfileFieldModuleData.containsKey(g.getGroupField()) && extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField())) {
                                isselected = extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString();
                                if (TextUtils.isEmpty(isselected)) {
                                    isselected = "0";
                                }
                            } else {
                                isselected = "0";
                            }
                            View checkboxLayout = UniversalFields.getViewWithCheckbox(f, getActivity().getLayoutInflater(), new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), 1);
                                    } else {
                                        extraProfileFieldModuleData.get(g.getGroupField()).put(f.getField(), 0);
                                    }
                                }
                            }, isselected);
                            rootView.addView(checkboxLayout);
                            break;
                    }
                }
            }
        }

        String userContract = UserData.getContractNumber(getActivity());

        extraEditText.setText(userContract);
        extraEditText.setSelection(userContract.length());

        // The OK handler first compares the phone with the value stored before this save. It then
        // saves the base fields and the extra fields, notifies the host, sends ClientRequest and,
        // when needed, asks for SMS confirmation. For example, if the stored phone is empty and
        // the field still holds only the code, phoneChanged becomes true but an empty phone is
        // saved. The isEmpty check then stops the confirmation.
        dialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String phone = phoneEditText.getText().toString();
                String name = nameEditText.getText().toString();
                String mail = emailET.getText().toString();
                String contract = extraEditText.getText().toString();

                if (!phone.equals(UserData.getUserPhone(context))) {

                    phoneChanged = true;
                    // A changed number loses its confirmed status before the new value is written.
                    UserData.setPhoneConfirmed(context, false);
                }

                UserData.setUserName(context, name);
                // A field holding only the country code, or no digit at all, is saved as an empty
                // phone. So an untouched prefix-only field does not count as a number.
                UserData.setUserPhone(context, phone.equals(finalCode) || !phone.matches(".*[0-9].*") ? "" : phone);
                UserData.setUserMail(context, mail);
                UserData.setContractNumber(context, contract);

                if (additionalProfileFields != null) {
                    for (Group g : groups) {
                        final List<Field> list = g.getFields();
                        for (Field f : list) {
                            // Only fields with an entry in the map are saved, and each value is
                            // saved through toString. So counters and checkboxes are stored as "1"
                            // or "0", and untouched date or choice fields keep what UserData
                            // already had.
                            if (extraProfileFieldModuleData.containsKey(g.getGroupField()) && extraProfileFieldModuleData.get(g.getGroupField()).containsKey(f.getField()))
                                UserData.setAdditionalField(additionalProfileFields.getType(), g.getGroupField(), f.getField(), extraProfileFieldModuleData.get(g.getGroupField()).get(f.getField()).toString(), context);
                        }
                    }
                }

                // The host is notified after all UserData writes, so it reads the updated values.
                callback.updateOrderButtonStateDialog();

                // The request is queued after the local save.
                queue.add(new ClientRequest(context));
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "ok_pressed", "");

                // A new phone number is offered for confirmation by SMS.
                if (registerBySMS && phoneChanged && phoneCallback != null && !UserData.getUserPhone(context).isEmpty()) {
                    phoneCallback.onPhoneConfirm(UserData.getUserPhone(context));
                }

                // The dialog is dismissed on every OK, whether or not phone confirmation was
                // started.
                dialog.dismiss();
            }
        });

        // Focus goes to the first empty field among name, phone and mail. userPhone was already
        // replaced by the code when empty, so the phone branch is taken only if the stored phone
        // and the code are both empty.
        if (TextUtils.isEmpty(userName)) {
            nameEditText.requestFocus();
        } else if (TextUtils.isEmpty(userPhone)) {
            phoneEditText.requestFocus();
        } else if (TextUtils.isEmpty(userMail)) {
            emailET.requestFocus();
        }

        // Back and outside touches can close the dialog without saving. Edits to extra fields
        // still stay in the static map.
        dialogBuilder.setView(rootView).setCancelable(true);

        return dialogBuilder.create();
    }

    /**
     * Called from the OK handler after the profile has been saved locally.
     */
    public interface UserInfoSetUpListener {
        public void updateOrderButtonStateDialog();
    }

    /**
     * Receives the saved phone when it changed and is not empty.
     */
    public interface PhoneConfirmationCallback {
        public void onPhoneConfirm(String phone);
    }
}

/*
 * Collects a delivery address and returns it as a Street. The city comes from the company's
 * delivery cities, the street has server autocomplete, and the address also takes a house number
 * plus either a flat field or module-defined custom fields. Confirmation state lives in
 * isConfirmed. While it is false, the continue button sends a validation request, and
 * addressValidated either confirms the address or offers a suggested variant. A map pick or a
 * click on the variant also confirms. Once confirmed, the button saves the address into UserData,
 * sets it as the result and finishes. Each input change re-runs setUpConfirmButton, which rebinds
 * the button's background and click action to the current state.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CustomFieldsInAddress;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AutoCompleteRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateAddressRequest;
import com.jalrafen.coffee_automatization.util.CustomAddressFieldsComparator;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the validation callback so that the reply to sendValidateAddressRequest arrives in
 * addressValidated on this activity.
 */
public class DeliveryAddressActivity extends BaseAppCompatActivity implements ValidateAddressRequest.ValidateAddressCallback {

    private AutoCompleteTextView street;
    private EditText flat;
    private EditText home;
    private Spinner city;
    private VolleyRequestQueue queue;
    private Button button;
    /**
     * The Street being built or returned. It holds an autocomplete suggestion the user tapped, or
     * the one saveAddress created. Each street text change resets it to null, so a tapped
     * suggestion only survives until the street is edited again.
     */
    private Street address;
    private ArrayAdapter<String> citiesAdapter;
    private ArrayAdapter<Street> adapter;
    /**
     * True once the address was accepted by server validation, a map pick or a variant click.
     * setUpConfirmButton uses it to choose between validating and saving, and street or house
     * edits set it back to false.
     */
    private boolean isConfirmed = false;
    private Context mContext;
    private List<String> deliveryCities;
    private Toolbar toolbar;
    /**
     * The stored address being edited. It is non-null only when the launching intent carried
     * USER_ADDRESS_ADD_TAG set to true, and then its values prefill the form and it is replaced in
     * the saved list on confirm.
     */
    private Street currentStreet;
    /**
     * Found by the same view id as customContainer, so adding custom rows here and hiding
     * customContainer act on one layout.
     */
    private LinearLayout container;
    /**
     * Pairs each inflated input with the field definition it was built from. It stays null when
     * module 18 is absent, and every method that reads it branches on that null to fall back to
     * the flat field.
     */
    private ArrayList<Pair<EditText, CustomAddressField>> customViews;
    private ImageView mapButton;
    private Button unsuccessButton;
    private ProgressBar progressBar;

    private LinearLayout unsuccessContainer;
    private TextView unsuccessVariant;
    private TextView unsuccessOr;
    private TextView addressNotFound;
    private LinearLayout customContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        city = (Spinner) findViewById(R.id.city);
        street = (AutoCompleteTextView) findViewById(R.id.street);
        flat = (EditText) findViewById(R.id.flat);
        home = (EditText) findViewById(R.id.home);
        button = (Button) findViewById(R.id.continueButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        container = (LinearLayout) findViewById(R.id.custom_container);
        mapButton = (ImageView) findViewById(R.id.mapButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The spinner only appears while a validation request runs; startLoading shows it and
        // finishLoading hides it again.
        progressBar.setVisibility(View.GONE);

        unsuccessContainer = (LinearLayout) findViewById(R.id.unsuccess_container);
        unsuccessVariant = (TextView) findViewById(R.id.variant);
        unsuccessButton = (Button) findViewById(R.id.button11);
        unsuccessOr = (TextView) findViewById(R.id.textView7);
        addressNotFound = (TextView) findViewById(R.id.textView8);
        customContainer = (LinearLayout) findViewById(R.id.custom_container);

        // Both this button and the map icon open the map screen with the current city and the same
        // request code, so onActivityResult treats their results alike.
        unsuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddressMapActivity.class);
                intent.putExtra("selected_city", (String) city.getSelectedItem());
                startActivityForResult(intent, AddressMapActivity.ADDRESS_MAP);
            }
        });

        // Each label is HTML text for Html.fromHtml: the caption, then a font tag whose color is
        // appended below, closing with an asterisk and colon to mark the field required.
        String homeText = getString(R.string.home) + "<font bold color=";
        String streetText = getString(R.string.street) + "<font bold color=";
        String flatText = getString(R.string.flat) + "<font bold color=";

        // Required-field asterisk color depends on the build flavor
        if ("naruto".contains("moreman")) {
            homeText += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
            streetText += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
            flatText += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
        } else {
            homeText += "#ff0000>*</font>:";
            streetText += "#ff0000>*</font>:";
            flatText += "#ff0000>*</font>:";
        }

        ((TextView) findViewById(R.id.textView)).setText(Html.fromHtml(homeText));
        ((TextView) findViewById(R.id.textViewStreet)).setText(Html.fromHtml(streetText));
        ((TextView) findViewById(R.id.textViewFlat)).setText(Html.fromHtml(flatText));

        mContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The tag must be present and true; a false value opens the screen as a plain new-address
        // form.
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") &&
                getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
            currentStreet = getIntent().getParcelableExtra("STREET_EXTRA");
        } else {
            currentStreet = null;
        }
        queue = VolleyRequestQueue.getInstance(mContext);

        // Custom fields must exist before setUpViews, because its prefill step writes stored
        // values into customViews.
        setUpCustomFields();

        setUpViews();
        setUpConfirmButton();
        BaseAppCompatActivity.coloringToolbar(mContext, toolbar);
        // The custom fields start hidden and are shown by showAllAdditionalFields only after the
        // address is confirmed.
        hideAllAdditionalFields();
    }

    private void setUpCustomFields() {
        // Module 18 provides custom address fields that replace the flat field
        if (ModulesData.hasModule(mContext, 18)) {
            customViews = new ArrayList<>();
            List<CustomAddressField> customAddressFields = (List<CustomAddressField>) ModulesData.getModule(
                    mContext,
                    18);

            // Sorted with CustomAddressFieldsComparator so rows are added to the container in that
            // order, which also fixes the order of the saved custom fields and of names in the
            // missing-fields toast.
            Collections.sort(customAddressFields, new CustomAddressFieldsComparator());

            // The plain flat field is hidden only when the module actually supplies fields; an
            // empty list keeps it, and checkCustomRequired and saveAddress then use the flat
            // value.
            if (customAddressFields.size() > 0) {
                findViewById(R.id.flat_container).setVisibility(View.GONE);
            }

            for (int i = 0; i < customAddressFields.size(); i++) {
                CustomAddressField customAddressField = customAddressFields.get(i);
                View inflatedView = getLayoutInflater().inflate(R.layout.item_address, null);
                TextView textView = (TextView) inflatedView.findViewById(R.id.textView);

                String text = customAddressField.getTitle() + "<font bold color=";
                if ("naruto".contains("moreman")) {
                    text += AppConfigData.Colors.getErrorColor(mContext) + ">*</font>:";
                } else {
                    text += "#ff0000>*</font>:";
                }

                // Only required fields get the asterisk markup; optional ones show the plain title
                // followed by a colon.
                if (customAddressField.isRequired()) {
                    Helper.logError("addressR", text);
                    textView.setText(Html.fromHtml(text));
                } else {
                    textView.setText(customAddressField.getTitle() + ":");
                }

                EditText editText = (EditText) inflatedView.findViewById(R.id.field);

                // Type 0 gives a text keyboard and type 1 a numeric one; any other type leaves the
                // input type set by the item layout.
                switch (customAddressField.getType()) {
                    case 0:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;

                    case 1:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;

                }

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Custom field edits refresh the button but do not reset isConfirmed, so
                        // they can be completed after the address is confirmed.
                        setUpConfirmButton();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                customViews.add(new Pair<>(editText, customAddressField));
                container.addView(inflatedView);
            }
        }
    }

    private void setUpViews() {
        deliveryCities = CompanyData.getDeliveryCities(mContext);
        citiesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, deliveryCities);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(citiesAdapter);
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The city listeners only report analytics; the chosen city is read from the
                // spinner when it is needed.
                String cityName = (String) adapterView.getAdapter().getItem(i);
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_selected", cityName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_closed", "");
            }
        });

        // The suggestion adapter starts empty and is swapped for a fresh adapter by each
        // autocomplete response.
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                new ArrayList<Street>());
        adapter.clear();
        adapter.notifyDataSetChanged();
        street.setAdapter(adapter);
        street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any street edit drops the picked suggestion and the confirmation, then queries
                // suggestions for the new text in the selected city. Text set from code, as in the
                // prefill or a map pick, passes through here as well.
                address = null;
                loadAutocompleteValues(city.getSelectedItem().toString(),
                        charSequence.toString());
                isConfirmed = false;
                setUpConfirmButton();
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "street_text_changed", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a suggestion keeps that Street object, which saveAddress then updates in
                // place instead of building a new one.
                address = (Street) adapterView.getAdapter().getItem(i);
            }
        });

        home.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Changing the house also withdraws confirmation, so the new address must be
                // validated again.
                isConfirmed = false;
                setUpConfirmButton();
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "home_text_changed", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        flat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Flat edits only refresh the button state and leave isConfirmed as it is.
                setUpConfirmButton();
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "flat_text_changed", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Prefill for editing. The city loop does not break, so if the list held the name twice
        // the last match would be selected. Setting the street text fires the street watcher,
        // which clears address and starts an autocomplete query.
        if (currentStreet != null) {
            for (int i = 0; i < deliveryCities.size(); i++) {
                if (deliveryCities.get(i).equals(currentStreet.getAddress().getCity())) {
                    city.setSelection(i);
                }
            }
            street.setText(currentStreet.getAddress().getStreet());
            street.setSelection(currentStreet.getAddress().getStreet().length());
            home.setText(currentStreet.getAddress().getHome());
            List<CustomFieldsInAddress> currentStreetCustomFields = currentStreet.getAddress().getCustomFields();
            if (currentStreetCustomFields != null && customViews != null) {
                Helper.logError("customFields", "customFieldsNotNull");
                // Each custom input is matched to a stored value by field key. An input with no
                // stored match is set to an empty string, and every setText refreshes the button
                // through the field's watcher.
                for (int i = 0; i < customViews.size(); i++) {
                    Helper.logError("customFields", "i: " + i);
                    String foundResult = "";
                    for (int j = 0; j < currentStreetCustomFields.size(); j++) {
                        Helper.logError("customFields", "j: " + currentStreetCustomFields.get(j).getField());
                        Helper.logError("customFields", "second: " + customViews.get(i).second.getField());
                        if (customViews.get(i).second.getField().equals(currentStreetCustomFields.get(j).getField())) {
                            foundResult = currentStreetCustomFields.get(j).getValue();
                            Helper.logError("customFields", "foundResult: " + foundResult);
                            break;
                        }
                    }
                    customViews.get(i).first.setText(foundResult);
                }
            } else {
                Helper.logError("customFields", "customFieldsNull");
            }
        }
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddressMapActivity.class);
                intent.putExtra("selected_city", (String) city.getSelectedItem());
                startActivityForResult(intent, AddressMapActivity.ADDRESS_MAP);
            }
        });
    }

    /**
     * Rebinds the continue button from the current state. When isConfirmed is false, it is gray
     * with a missing-fields toast if street or house is empty, and otherwise validates on click.
     * When isConfirmed is true, it is gray if the house, the street or a required custom field (or
     * the flat, without custom fields) is empty, and otherwise saves and finishes. The first line
     * calls checkCustomRequired only to log its result.
     */
    private void setUpConfirmButton() {
        Helper.logError("checkCustomRequired", "flag: " + checkCustomRequired());
        if (!isConfirmed) {
            hideAllAdditionalFields();
            if (TextUtils.isEmpty(home.getText()) || TextUtils.isEmpty(street.getText())) {
                button.setBackgroundResource(R.drawable.selector_button_order_gray);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard();
                        String message = "";
                        if (TextUtils.isEmpty(street.getText())) {
                            message += getString(R.string.street) + ", ";
                        }
                        if (TextUtils.isEmpty(home.getText())) {
                            message += getString(R.string.home) + ", ";
                        }
                        // At least one of street or house is empty in this branch, so the message
                        // is never shorter than the two trailing characters removed. For example,
                        // "Street, House, " becomes "Street, House".
                        message = message.substring(0, message.length() - 2);
                        Toast.makeText(DeliveryAddressActivity.this,
                                String.format(getString(R.string.inputTheseFields), message),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                button.setBackgroundResource(R.drawable.selector_button_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard();
                        sendValidateAddressRequest();
                    }
                });
            }
        } else {
            if (TextUtils.isEmpty(home.getText()) || checkCustomRequired() ||
                    (TextUtils.isEmpty(street.getText()) && isConfirmed)) {
                button.setBackgroundResource(R.drawable.selector_button_order_gray);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard();
                        String message = "";
                        if (TextUtils.isEmpty(street.getText())) {
                            message += getString(R.string.street) + ", ";
                        }
                        if (TextUtils.isEmpty(home.getText())) {
                            message += getString(R.string.home) + ", ";
                        }
                        // Required custom fields are listed when there are any. Otherwise the flat
                        // is listed, which matches the flat check in checkCustomRequired, so the
                        // message is never empty here either.
                        if (customViews != null && customViews.size() != 0) {
                            for (int i = 0; i < customViews.size(); i++) {
                                if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) &&
                                        customViews.get(i).second.isRequired()) {
                                    message += customViews.get(i).second.getTitle() + ", ";
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(flat.getText())) {
                                message += getString(R.string.flat) + ", ";
                            }
                        }
                        message = message.substring(0, message.length() - 2);

                        Toast.makeText(DeliveryAddressActivity.this,
                                String.format(getString(R.string.inputTheseFields), message),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                button.setBackgroundResource(R.drawable.selector_button_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard();
                        // saveAddress stores the address only when street, house and required
                        // fields are filled; this branch ensures that, so address is non-null
                        // after the call.
                        saveAddress();
                        Intent data = new Intent();
                        data.putExtra("street", address);
                        setResult(RESULT_OK, data);
                        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") &&
                                getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
                            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
                            // The list is read after saveAddress, so it already holds the newly
                            // added copy when the old entry is removed.
                            List<Street> streets = UserData.getUserAddresses(mContext);
                            // saveAddress has already stored the edited copy, so the old entry is
                            // taken out to leave the edit in place of it, not beside it. Unchanged,
                            // the edit was not stored again and the old entry stays.
                            if (!currentStreet.equals(address)) {
                                streets.remove(currentStreet);
                            }
                            UserData.setUserAddresses(mContext, streets);
                        }
                        // The confirmed address also becomes the current delivery street, besides
                        // being returned to the caller through setResult.
                        UserData.setDeliveryStreet(mContext, address);
                        if (address != null) {
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "confirm_pressed", address.toString());
                        }
                        finish();
                    }
                });
            }
            // A flavor check that, when it matches, replaces the drawable background just chosen
            // with a solid company action color.
            if ("naruto".contains("demo")) {
                int backColor = Color.parseColor(CompanyData.getActionColor(this));
                button.setBackgroundColor(backColor);

            }

        }
    }

    /**
     * Fetches street suggestions for the typed text. Earlier requests tagged with this activity
     * are cancelled first, so a slower reply to older text cannot replace the suggestions for the
     * current text. Request errors and construction exceptions are only logged.
     */
    private void loadAutocompleteValues(String city, String value) {
        try {
            queue.cancelAll(this);
            Request<List<Street>> request = new AutoCompleteRequest(mContext, city, value,
                    new Response.Listener<List<Street>>() {
                        @Override
                        public void onResponse(List<Street> streets) {
                            Helper.logError("autocomplete response",
                                    "success " + streets.size());

                            // A new adapter is built around the returned list instead of refilling
                            // the old one, then attached to the street field.
                            adapter.clear();
                            adapter = new ArrayAdapter<>(
                                    DeliveryAddressActivity.this,
                                    android.R.layout.simple_list_item_1,
                                    streets);
                            adapter.notifyDataSetChanged();
                            street.setAdapter(adapter);
                            if (streets.size() > 0) {
                                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            }
                            // The selection listener only sends analytics; the chosen street is
                            // captured by the click listener set in setUpViews.
                            street.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    Street street = (Street) adapterView.getAdapter().getItem(i);
                                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_selected", street.toString());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_closed", "");
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Helper.logError("ERROR", "autocomplete");
                            volleyError.printStackTrace();
                        }
                    });
            // The tag ties the request to this activity, so the cancelAll on the next keystroke
            // can drop it.
            request.setTag(this);
            queue.add(request);
        } catch (Exception e) {
            Helper.logError("ERROR", "load auto");
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it follows the same
            // save-or-discard rule as the system back key.
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")) {
            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
        } else {
            saveAddress();
            Intent data = new Intent();
            data.putExtra("street", address);
            setResult(RESULT_OK, data);
            if (address != null) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "back_confirm_pressed", address.toString());
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Returns true when something still required is empty. With custom fields, that means any
     * required custom input left blank, and the loop stops at the first such field. With no custom
     * fields, or when the module is absent, it means the flat field is empty. Optional blank
     * custom fields never count.
     */
    private boolean checkCustomRequired() {
        boolean flag;
        if (customViews != null) {
            if (customViews.size() != 0) {
                for (int i = 0; i < customViews.size(); i++) {
                    if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) &&
                            customViews.get(i).second.isRequired()) {
                        flag = true;
                        return flag;
                    }
                }
                flag = false;
            } else {
                flag = TextUtils.isEmpty(flat.getText().toString());
            }
        } else {
            flag = TextUtils.isEmpty(flat.getText().toString());
        }

        return flag;
    }

    /**
     * Does nothing unless street, house and every required extra field are filled. It then updates
     * the selected Street or creates one, and appends a copy with fresh Coordinates and the same
     * Address to the user's saved addresses.
     */
    private void saveAddress() {
        String streetText = street.getText().toString();
        String homeText = home.getText().toString();
        if (!streetText.isEmpty() && !homeText.isEmpty() && !checkCustomRequired()) {
            // Without custom fields the flat is saved under the key "flat" with the short flat
            // label; otherwise each custom input is saved under its field key, with its short
            // title.
            List<CustomFieldsInAddress> listFields = new ArrayList<>();
            if (customViews != null) {
                if (customViews.size() == 0) {
                    listFields.add(new CustomFieldsInAddress("flat", flat.getText().toString(), getString(R.string.flat_short)));
                }
                for (int i = 0; i < customViews.size(); i++) {
                    listFields.add(new CustomFieldsInAddress(customViews.get(i).second.getField(),
                            customViews.get(i).first.getText().toString(),
                            customViews.get(i).second.getTitleShort()));
                }
            } else {
                listFields.add(new CustomFieldsInAddress("flat", flat.getText().toString(), getString(R.string.flat_short)));
            }

            if (address == null) {
                address = new Street();
                address.setAddress(new Address(city.getSelectedItem().toString(),
                        street.getText().toString(),
                        home.getText().toString(),
                        listFields
                ));
            } else {
                // A tapped suggestion is overwritten with the form's current values, so its object
                // is reused but its address always matches what was typed.
                address.getAddress().setHome(home.getText().toString());
                address.getAddress().setCity(city.getSelectedItem().toString());
                address.getAddress().setStreet(street.getText().toString());
                address.getAddress().setCustomFields(listFields);
            }

            UserData.addUserAddress(mContext, new Street(new Coordinates(), address.getAddress()));

            // Both logs only report the saved list and do not change it; a serialization failure
            // is printed and ignored.
            Helper.logError("userAddressesLength", "size: " + UserData.getUserAddresses(mContext).size());
            try {
                Helper.logError("userAddressesLength", "equals: " + LoganSquare.serialize(UserData.getUserAddresses(mContext), Street.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both map buttons use request code ADDRESS_MAP. A map pick counts as confirmed without server
        // validation, but only when its city is a delivery city; a missing city extra is ignored.
        if (requestCode == AddressMapActivity.ADDRESS_MAP && resultCode == RESULT_OK) {
            String cityName = data.getStringExtra("city");
            if (cityName != null) {
                boolean isCityFound = false;
                for (int i = 0; i < deliveryCities.size(); i++) {
                    if (deliveryCities.get(i).equals(cityName)) {
                        city.setSelection(i);
                        isCityFound = true;
                        break;
                    }
                }
                if (!isCityFound) {
                    Helper.toast(mContext, getString(R.string.city_error));
                } else {
                    // The street and house are set before isConfirmed becomes true, because
                    // setText fires the watchers that reset it to false. The opposite order would
                    // leave the address unconfirmed.
                    String streetText = data.getStringExtra("address");
                    String houseText = data.getStringExtra("house");
                    if (streetText != null) {
                        street.setText(streetText);
                    }
                    if (houseText != null) {
                        home.setText(houseText);
                    }
                    isConfirmed = true;
                    setUpConfirmButton();
                    showAllAdditionalFields();
                }
            }
        }

    }

    /**
     * Only city, street and house are sent for validation, with an empty custom-field list. If
     * serialization fails, an empty string is sent instead.
     */
    private void sendValidateAddressRequest() {
        Street sendStreet = new Street();
        sendStreet.setAddress(new Address(city.getSelectedItem().toString(), street.getText().toString(),
                home.getText().toString(), new ArrayList<CustomFieldsInAddress>()));

        String sendAddress = "";
        try {
            sendAddress = LoganSquare.serialize(sendStreet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        queue.add(new ValidateAddressRequest(mContext, this, sendAddress));
        startLoading();
    }

    private void hideAllAdditionalFields() {
        customContainer.setVisibility(View.GONE);
    }

    private void showAllAdditionalFields() {
        customContainer.setVisibility(View.VISIBLE);
        unsuccessContainer.setVisibility(View.GONE);
    }

    /**
     * The button turns gray while the request runs, but its click listener is not changed here.
     */
    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.selector_button_order_gray);
        unsuccessContainer.setVisibility(View.GONE);
    }

    /**
     * The button is restored to the active background. On success, setUpConfirmButton runs
     * afterwards and may turn it gray again, depending on the fields.
     */
    private void finishLoading() {
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.selector_button_order);
    }

    @Override
    public void addressValidated(JSONObject response) {
        finishLoading();
        // A missing or non-boolean "success" value counts as failure and shows the not-found
        // block.
        if (response.optBoolean("success")) {
            isConfirmed = true;
            setUpConfirmButton();
            showAllAdditionalFields();
        } else {
            unsuccessContainer.setVisibility(View.VISIBLE);

            JSONArray jsonArray = response.optJSONArray("variants");
            // Only the first variant is offered to the user; a reply without variants offers none.
            if (jsonArray != null && jsonArray.length() > 0) {
                addressNotFound.setText("К сожалению, такой адрес не найден, возможно, Вы имели ввиду:");
                // If parsing the variant fails, the empty Address stays and its parts appear as
                // whatever its getters return for unset fields.
                Address address = new Address();
                try {
                    address = LoganSquare.parse(jsonArray.optJSONObject(0).toString(), Address.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String cityStr = address.getCity();
                final String streetStr = address.getStreet();
                final String homeStr = address.getHome();

                Helper.logError("optJSONObject", "optJSONObject: " + jsonArray.optJSONObject(0).toString());
                Helper.logError("cityStr", "cityStr: " + cityStr);
                Helper.logError("streetStr", "streetStr: " + streetStr);
                Helper.logError("homeStr", "homeStr: " + homeStr);
                unsuccessVariant.setVisibility(View.VISIBLE);
                // The variant is displayed as city, street and house joined by commas; clicking it
                // applies those values like a map pick.
                unsuccessVariant.setText(cityStr + ", " + streetStr + ", " + homeStr);

                unsuccessVariant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isCityFound = false;
                        for (int i = 0; i < deliveryCities.size(); i++) {
                            if (deliveryCities.get(i).equals(cityStr)) {
                                city.setSelection(i);
                                isCityFound = true;
                                break;
                            }
                        }
                        // A suggested city outside the delivery list is rejected with a toast and
                        // nothing is filled in.
                        if (!isCityFound) {
                            Helper.toast(mContext, getString(R.string.city_error));
                        } else {
                            // As in onActivityResult, the text is set first and the confirmation
                            // afterwards, because the watchers triggered by setText would clear
                            // it.
                            if (streetStr != null) {
                                street.setText(streetStr);
                            }
                            if (homeStr != null) {
                                home.setText(homeStr);
                            }
                            isConfirmed = true;
                            setUpConfirmButton();
                            showAllAdditionalFields();
                        }
                    }
                });
                unsuccessOr.setVisibility(View.VISIBLE);
            } else {
                // Without variants only the not-found message and the map button remain, and the
                // "or" text and the variant line are hidden.
                addressNotFound.setText("К сожалению, указаный адрес не найден.");
                unsuccessOr.setVisibility(View.GONE);
                unsuccessVariant.setVisibility(View.GONE);
            }
        }
    }

    public void hideSoftKeyboard() {
        // The keyboard is closed only when some view has focus, since its window token is needed
        // for the call.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}

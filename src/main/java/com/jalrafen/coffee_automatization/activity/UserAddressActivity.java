/*
 * Lists the saved delivery addresses and lets the user edit, add or remove them. onCreate wires a
 * ListView to an adapter over the streets field. Row taps and the add button open
 * DeliveryAddressActivity, which saves changes itself. onResume reloads streets from UserData each
 * time the screen comes back, so edits made there show up here. Removal goes from a row's remove
 * button through confirmRemove to removeAddress, which updates the list and storage and also
 * clears the current delivery street when they match.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen of the saved delivery addresses (UserData.getUserAddresses). Tapping an address
 * edits it in DeliveryAddressActivity, "add" opens that screen for a new one, and each row can be
 * removed.
 */
public class UserAddressActivity extends BaseAppCompatActivity {

    /**
     * DeliveryAddressActivity's extras: the flag true means editing STREET_EXTRA; present but
     * false means adding, where back leaves without saving.
     */
    private static final String USER_ADDRESS_ADD_TAG = "USER_ADDRESS_ADD_TAG";
    private static final String STREET_EXTRA = "STREET_EXTRA";

    /**
     * The one list the adapter shows: ArrayAdapter keeps this instance, so onResume and
     * removeAddress change it in place and then call notifyDataSetChanged instead of building a
     * new adapter.
     */
    private final List<Street> streets = new ArrayList<>();
    private AddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.user_address);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The empty view appears whenever streets is empty, for example when UserData returns
        // null.
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyTextView));
        adapter = new AddressAdapter(this, streets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserAddressActivity.this, DeliveryAddressActivity.class);
                intent.putExtra(USER_ADDRESS_ADD_TAG, true);
                // Position indexes streets directly because the adapter wraps this same list and
                // the list has no header rows.
                intent.putExtra(STREET_EXTRA, streets.get(position));
                startActivity(intent);
                // The new screen slides in while this one stays; onBackPressed plays the reverse
                // pair (stay, right).
                overridePendingTransition(R.anim.left, R.anim.stay);
                AnalyticsTracker.sendEvent(UserAddressActivity.this, R.string.addressScreen, "address_edit_click", "");
            }
        });

        Button addButton = (Button) findViewById(R.id.addButton);
        coloringButtonText(this, addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddressActivity.this, DeliveryAddressActivity.class);
                intent.putExtra(USER_ADDRESS_ADD_TAG, false);
                startActivity(intent);
                overridePendingTransition(R.anim.left, R.anim.stay);
                AnalyticsTracker.sendEvent(UserAddressActivity.this, R.string.addressScreen, "address_add_click", "");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // DeliveryAddressActivity writes the saved list itself.
        streets.clear();
        // A null result leaves streets empty rather than failing.
        List<Street> saved = UserData.getUserAddresses(this);
        if (saved != null) {
            streets.addAll(saved);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from each row's remove button with that row's Street; removal happens only on the
     * positive button.
     */
    private void confirmRemove(final Street street) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.user_address_remove_confirm, street.toString()))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAddress(street);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
        // getButton only returns the buttons once the dialog is shown, so colouring must come
        // after show().
        coloringButtonText(this, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        coloringButtonText(this, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private void removeAddress(Street street) {
        // List.remove(Object) drops only the first element equal to street, so of two equal saved
        // addresses one stays.
        streets.remove(street);
        // Saves the whole remaining list, replacing what was stored.
        UserData.setUserAddresses(this, streets);
        // The order screen saves its current delivery address back into the list, so a removed
        // address stops being the current one too.
        if (street.equals(UserData.getDeliveryStreet(this))) {
            UserData.setDeliveryStreet(this, null);
        }
        adapter.notifyDataSetChanged();
        AnalyticsTracker.sendEvent(this, R.string.addressScreen, "address_removed", street.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it plays the same exit animation as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super.onBackPressed() finishes the activity, so the exit uses these
        // animations.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Address text with a remove button.
     */
    private class AddressAdapter extends ArrayAdapter<Street> {

        private LayoutInflater inflater;

        /**
         * The list passed in is the activity's streets field, so rows follow its changes.
         */
        AddressAdapter(Context context, List<Street> streets) {
            super(context, R.layout.item_user_address, streets);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so everything below is set again on every bind.
                convertView = inflater.inflate(R.layout.item_user_address, parent, false);
            }
            final Street street = getItem(position);
            TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            addressTextView.setText(street.toString());
            coloringText(UserAddressActivity.this, addressTextView);
            // The listener is replaced on each bind so a recycled row removes its current street,
            // not an earlier one.
            convertView.findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(street);
                }
            });
            return convertView;
        }
    }
}

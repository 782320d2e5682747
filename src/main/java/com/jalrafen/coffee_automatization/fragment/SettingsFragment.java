/*
 * Builds the settings screen: a list of menu rows, a client ID line and an optional row of social
 * network icons. onCreate makes an empty adapter and fetches the shared request queue,
 * onCreateView inflates the layout, and onViewCreated fills the adapter from getSettingsList.
 * Which rows appear depends on flags cached in CompanyData, PaymentTypesData, AppConfigData and
 * ProxyData. Each row carries its own click listener, which opens a dialog, starts an activity or
 * sends a Volley request. The PayPal unbind request reports back through the PayPalCallback
 * methods, which share the progressDialogPayPal field with the row that started the request.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.Finals;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.activity.CityChooseActivity;
import com.jalrafen.coffee_automatization.activity.LoginActivity;
import com.jalrafen.coffee_automatization.activity.ProxyActivity;
import com.jalrafen.coffee_automatization.activity.SendGiftActivity;
import com.jalrafen.coffee_automatization.activity.ReferenceActivity;
import com.jalrafen.coffee_automatization.activity.UserAddressActivity;
import com.jalrafen.coffee_automatization.adapter.SettingsAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ReportDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworkItem;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworks;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalUnbindRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.ProxyRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the callback for the profile dialog and for the PayPal unbind request, so both can reach
 * this fragment's context and adapter.
 */
public class SettingsFragment extends Fragment implements UserInfoDialogFragment.UserInfoSetUpListener
        , PayPalCallback {

    /**
     * Taken from VolleyRequestQueue.getInstance, so requests sent here share the queue with the
     * rest of the app.
     */
    private VolleyRequestQueue queue;
    private ListView listViewSettings;
    private Context mContext;
    private SettingsAdapter adapter;
    private TextView clientIDTextView;
    /**
     * Set only when the PayPal unbind row is clicked, so it stays null until then; the PayPal
     * callbacks test it for null before dismissing it.
     */
    private ProgressDialog progressDialogPayPal;
    /**
     * Kept so setUpSocialNetworksModule can find the social network views after onCreateView has
     * returned.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The adapter starts empty here and is filled in onViewCreated, once the fragment has a
        // view.
        adapter = new SettingsAdapter(mContext, new ArrayList<SettingsMenuItem>());
        queue = VolleyRequestQueue.getInstance(mContext);
        AnalyticsTracker.sendScreen(mContext, R.string.settingsScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root attributes are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_settings, null);

        clientIDTextView = (TextView) rootView.findViewById(R.id.client_id_text_view);
        // Shows the localized "your ID" label followed by the client ID stored in UserData.
        clientIDTextView.setText(String.format("%s %s", getString(R.string.yourID), UserData.getClientID(mContext)));
        // Applies the app's text colouring first; the branch below can then replace it with the
        // company action colour.
        BaseAppCompatActivity.coloringText(mContext, clientIDTextView);
        // build flavor name checked against the demo flavor
        if ("sample".contains("demo"))
            clientIDTextView.setTextColor(Color.parseColor(CompanyData.getActionColor(mContext)));

        listViewSettings = (ListView) rootView.findViewById(R.id.listView);


        // Looks up the shadow view in the host activity, not in this fragment's layout, so any
        // host activity must contain R.id.shadow.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty header view shifts every adapter position by one, which is why the click
        // listener takes items from parent.getAdapter().
        listViewSettings.addHeaderView(new View(mContext));
        List<SettingsMenuItem> list = getSettingsList();

        adapter.addAll(list);
        listViewSettings.setAdapter(adapter);
        // The adapter returned by parent.getAdapter() wraps the header, so the position passed
        // here maps to the right SettingsMenuItem without subtracting one. Each row runs the
        // listener it was built with in getSettingsList.
        listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((SettingsMenuItem) parent.getAdapter().getItem(position)).getOnClickListener().onClick(v);
            }
        });
        // Runs after the list is set up because it needs rootView, which onCreateView assigned.
        setUpSocialNetworksModule();
    }

    /**
     * Adds one clickable icon per configured social network to the container and shows the
     * section, or hides the whole section when the module is missing.
     */
    private void setUpSocialNetworksModule() {
        // module type 20: social networks
        if (ModulesData.hasModule(mContext, 20)) {
            SocialNetworks socialNetworks = (SocialNetworks) ModulesData.getModule(mContext, 20);
            LinearLayout containerView = (LinearLayout) rootView.findViewById(R.id.social_networks_container);
            // Reads the list again on each pass; each item is captured as final so the click
            // listener opens that item's own reference.
            for (int index = 0; index < socialNetworks.getSocialNetworks().size(); index++) {
                final SocialNetworkItem socialNetworkItem = socialNetworks.getSocialNetworks().get(index);
                View inflatedView = LayoutInflater.from(mContext).inflate(R.layout.item_social_network, null);
                ImageView icon = (ImageView) inflatedView.findViewById(R.id.icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the reference with ACTION_VIEW, which lets any app that handles
                        // that URI respond.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialNetworkItem.getReference()));
                        final PackageManager packageManager = getActivity().getPackageManager();
                        // Checks resolveActivity first so that a device with no matching app shows
                        // a toast instead of failing in startActivity.
                        if (browserIntent.resolveActivity(packageManager) != null)
                            startActivity(browserIntent);
                        else
                            Helper.toast(mContext, getString(R.string.noBrowserClient));
                    }
                });
                Picasso.with(mContext).load(socialNetworkItem.getIcon()).into(icon);
                // Each icon is laid out as a 70 dp square, converted to pixels for the device's
                // screen density.
                containerView.addView(icon, new LinearLayout.LayoutParams(Helper.dpToPx(mContext, 70), Helper.dpToPx(mContext, 70)));
            }
            rootView.findViewById(R.id.social_networks_layout).setVisibility(View.VISIBLE);
        }else
            rootView.findViewById(R.id.social_networks_layout).setVisibility(View.GONE);
    }

    /**
     * Opens the profile dialog and chains the phone verification flow onto it. Confirming the
     * phone opens AskToConfirmDialogFragment, sending the SMS posts PhoneVerificationRequest, and
     * a successful response opens CheckSMSDialogFragment, where a correct code marks the phone as
     * confirmed in UserData.
     */
    private void profileSettingsDialog() {
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);

        // Removes any earlier profile dialog with the same tag before showing a new one, so two
        // copies cannot stack. Adding the transaction to the back stack lets Back dismiss the
        // dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("UserInfoDialogFragment");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        final UserInfoDialogFragment userInfoDialog = UserInfoDialogFragment.newInstance();
        // Passing this fragment as the UserInfoSetUpListener means the dialog reports back through
        // updateOrderButtonStateDialog below.
        userInfoDialog.setCallback(this);
        userInfoDialog.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String userPhone) {
                // Asks the user to confirm before an SMS is sent; the number given to onSMSSend is
                // the one used for the request.
                final AskToConfirmDialogFragment askToConfirmDialogFragment = AskToConfirmDialogFragment.newInstance();
                askToConfirmDialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(String userPhone) {
                        final ProgressDialog progressDialog;
                        // A blocking progress dialog stays up until either Volley listener
                        // dismisses it.
                        progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        SettingsFragment.this.queue.add(new PhoneVerificationRequest(mContext, userPhone
                                , new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Dismisses the progress dialog before the code entry dialog
                                // opens.
                                progressDialog.dismiss();
                                final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                    @Override
                                    public void onCodeCorrect(String description) {

                                        Toast toast = Toast.makeText(getActivity(), description, Toast.LENGTH_LONG);
                                        toast.show();
                                        // The confirmed flag is written only after the code is
                                        // reported correct.
                                        UserData.setPhoneConfirmed(mContext, true);
                                    }

                                    @Override
                                    public void onCodeError(String description) {
                                        Toast toast = Toast.makeText(getActivity(), description, Toast.LENGTH_LONG);
                                        toast.show();
                                        // A wrong code resends the SMS by calling onSMSSend again,
                                        // which opens a new progress dialog and request. The
                                        // resend uses the phone stored in UserData, not the number
                                        // this send was started with.
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }

                                    @Override
                                    public void onRequestError(VolleyError error) {
                                        Toast toast = Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG);
                                        toast.show();
                                    }

                                    @Override
                                    public void onTryAgainPressed() {
                                        // Retry takes the same path as a wrong code: a fresh send
                                        // to the phone stored in UserData.
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }
                                });
                                // Shown through getFragmentManager(), while the confirmation
                                // dialog uses the activity's support fragment manager.
                                checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure shows a toast, then dismisses the progress
                                // dialog; no code dialog is opened.
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG);
                                toast.show();
                                progressDialog.dismiss();
                            }
                        }));
                    }
                });
                askToConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
            }
        });
        // show(ft, tag) adds the dialog to the transaction prepared above and commits it.
        userInfoDialog.show(ft, "UserInfoDialogFragment");
    }

    /**
     * Shows the stored wallet balance in a plain alert dialog with a single OK button.
     */
    private void walletSettingsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View walletDialogView = getActivity().getLayoutInflater().inflate(R.layout.wallet_settings_dialog, null);
        // The balance is cast to int before formatting, so the fraction is dropped: 149.9 shows as
        // 149.
        double balance = UserData.getWalletBalance(mContext);
        ((TextView) walletDialogView.findViewById(R.id.balanceValueTextView)).setText(String.format("%d", (int) balance));

        dialog.setCancelable(true);
        dialog.setView(walletDialogView);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Button colouring runs after show(), because getButton returns the button only once the
        // dialog has been created.
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Replaces any earlier share dialog with the same tag, and adds the transaction to the back
     * stack so Back dismisses it.
     */
    private void shareDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("share-dialog-fragment-tag");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance();

        shareDialogFragment.show(ft, "share-dialog-fragment-tag");
    }

    /**
     * Builds the menu rows in display order; each optional row is added only when its cached flag
     * or count allows it. The method is called again after a PayPal unbind, so it must not depend
     * on state set only once.
     */
    private List<SettingsMenuItem> getSettingsList() {
        List<SettingsMenuItem> list = new ArrayList<>();
        // Share and gift rows depend on the company's invitation and gift flags.
        if (CompanyData.getShareInvitationFlag(mContext))
            list.add(new SettingsMenuItem(getString(R.string.share), 0, R.drawable.ic_share_black_24dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog();
                    AnalyticsTracker.sendEvent(mContext, R.string.share_screen, "share_dialog_opened", "");
                }
            }));
        if (CompanyData.getShareGiftFlag(mContext))
            list.add(new SettingsMenuItem(getString(R.string.send_gift), 0, R.drawable.gift_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, SendGiftActivity.class));
                }
            }));
        list.add(new SettingsMenuItem(getString(R.string.yourProfile), 0, R.drawable.ic_person_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSettingsDialog();
                AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "user_popup_show", "");
            }
        }));
        // The address row appears only when the company's delivery types contain the id 2.
        if (DeliveryType.containsId(2L, CompanyData.getDeliveryTypes(mContext)))
            list.add(new SettingsMenuItem(getString(R.string.user_address), 0, R.drawable.ic_home_black_24dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserAddressActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                }
            }));
        if (AppConfigData.getHaveCities(mContext)) {
            list.add(new SettingsMenuItem(getString(R.string.choose_city), 0, R.drawable.ic_city_black_24dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other rows that open an activity, this one also finishes the host
                    // activity, so Back does not return to the old screen.
                    Intent intent = new Intent(mContext, CityChooseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    getActivity().finish();
                }
            }));
        }
        if (PaymentTypesData.getCardFlag(mContext))
            list.add(new SettingsMenuItem(getString(R.string.cards), 0, R.drawable.ic_credit_card_black_24dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CardsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "cards_show", "");
                }
            }));

        // The unbind row needs both the PayPal payment flag and a stored PayPal binding;
        // successResponse updates that binding.
        if (PaymentTypesData.getPayPalFlag(mContext) && PaymentTypesData.getHavePayPal(mContext))
            list.add(new SettingsMenuItem(getString(R.string.paypalUnbind), 2, R.drawable.paypal, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog cannot be cancelled, so it stays up until errorResponse
                    // or successResponse dismisses it.
                    progressDialogPayPal = new ProgressDialog(mContext);
                    progressDialogPayPal.setMessage(getString(R.string.unbind_paypal));
                    progressDialogPayPal.setCancelable(false);
                    progressDialogPayPal.show();
                    // Passes this fragment as the PayPalCallback, so the result arrives in
                    // errorResponse or successResponse.
                    queue.add(new PayPalUnbindRequest(mContext, SettingsFragment.this));
                    AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "paypal_unbind", "");
                }
            }));
        if(CompanyData.getWalletFlag(mContext)) {
            // The balance is read once, when the list is built, so the row label keeps that value
            // until getSettingsList runs again. It is truncated to int, as in the wallet dialog.
            double balance = UserData.getWalletBalance(mContext);
            list.add(new SettingsMenuItem(String.format(mContext.getString(R.string.wallet_type), (int) balance), 0, R.drawable.ic_wallet_black_24dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    walletSettingsDialog();
                    AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "wallet_show", "");
                }
            }));
        }
        list.add(new SettingsMenuItem(getString(R.string.writeToUs), 0, R.drawable.ic_insert_comment_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // The company's addresses go in as CC recipients on the feedback email.
                List<String> emailList = CompanyData.getEmails(mContext);

                String lastOrder = "";
                // The last order number comes from UserData. If that is empty, it falls back to
                // the last order saved in the order history database and caches that number in
                // UserData when it is not empty. Otherwise the email carries an empty order
                // number.
                if (UserData.getLastOrder(mContext).isEmpty()) {
                    OrderHistory orderHistory = OrdersHistoryDataBase.readLastOrderFromDataBase(mContext);
                    if (orderHistory.getNumber() != null && !orderHistory.getNumber().equals("")) {
                        lastOrder = orderHistory.getNumber();
                        UserData.setLastOrder(mContext, lastOrder);
                    }
                } else
                    lastOrder = UserData.getLastOrder(mContext);
                // Copied into a String[] because EXTRA_CC is read as a string array.
                String[] emails = new String[emailList.size()];
                for (int i = 0; i < emailList.size(); i++)
                    emails[i] = emailList.get(i);
                // The body is the user's phone and the last order number, joined by the two
                // localized labels.
                text = getString(R.string.feedback_number) + UserData.getUserPhone(mContext) + getString(R.string.last_order) + lastOrder;
                // ACTION_SENDTO with a mailto URI restricts the choice to email apps. The local
                // part is "support+" followed by the text of BASE_URL between the first "//" and
                // the first "."; a host starting "shop." gives "support+shop".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support+" + Finals.BASE_URL.substring(Finals.BASE_URL.indexOf("//") + 2, Finals.BASE_URL.indexOf(".")) + "@helpdesk.example", null));
                emailIntent.putExtra(Intent.EXTRA_CC, emails);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                PackageManager packageManager = getActivity().getPackageManager();
                // resolveActivity guards against devices with no mail client, which get a toast
                // instead.
                if (emailIntent.resolveActivity(packageManager) != null) {
                    startActivity(emailIntent);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                } else {
                    Helper.toast(mContext, getString(R.string.noMailClient));
                }
                AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "write_to_us_show", "");
            }
        }));
        list.add(new SettingsMenuItem(getString(R.string.report_error), 0, R.drawable.ic_warning_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Follows the same remove, back stack and show pattern as the share and profile
                // dialogs, under its own tag.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("report-dialog-fragment-tag");
                if (prev != null)
                    ft.remove(prev);
                ft.addToBackStack(null);

                ReportDialogFragment reportDialogFragment = ReportDialogFragment.instance();

                reportDialogFragment.show(ft, "report-dialog-fragment-tag");
            }
        }));
        list.add(new SettingsMenuItem(getString(R.string.reference), 0, R.drawable.ic_info_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReferenceActivity.class);
                startActivity(intent);
                AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "about_app_show", "");
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        }));
        // The change-place row is added only when more than one proxy is stored: with a count of 1
        // or 0 it is left out.
        int count = ProxyData.getProxyList(mContext).size();
        if (count > 1) {
            list.add(new SettingsMenuItem(getString(R.string.changePlace), 0, R.drawable.ic_list_black_24dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This progress dialog is cancellable, unlike the PayPal one; cancelling it
                    // does not stop the request.
                    final ProgressDialog progressDialog = new ProgressDialog(mContext);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                    AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, " Restaurant_change_click", "");
                    Request<Integer> request = new ProxyRequest(mContext
                            , new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer response) {
                            progressDialog.dismiss();
                            // After a successful proxy request, the cached menu and the news
                            // database are cleared before ProxyActivity starts, so the next place
                            // does not show the previous place's data.
                            LoadedData.setMenu(getActivity(), "");
                            NewsDatabase.clearDatabase(mContext);
                            Intent i = new Intent(mContext, ProxyActivity.class);
                            // CLEAR_TOP together with finish() on the host means the settings
                            // screen is not on the back stack once the proxy screen opens.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Helper.toast(mContext, getString(R.string.internetFailed));
                            progressDialog.dismiss();
                        }
                    });
                    // A retry policy with zero timeout, zero retries and zero backoff multiplier,
                    // so Volley does not repeat this request after a failure.
                    request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0));
                    queue.add(request);
                }
            }));
        }
        if ("sample".contains("demo")) {
            list.add(new SettingsMenuItem(getString(R.string.exit), 0, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit row wipes the stored proxy settings and all user data before
                    // LoginActivity starts, then finishes the host activity.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ProxyData.getEditor(mContext).clear().commit();
                    UserData.clearAll(mContext);
                    startActivity(intent);
                    getActivity().finish();
                    AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "demo_exit", "");
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                }
            }));
        }
        return list;
    }

    /**
     * Required by UserInfoSetUpListener; this screen has no order button to update, so the body is
     * empty.
     */
    @Override
    public void updateOrderButtonStateDialog() {
    }

    /**
     * A failed unbind only closes the progress dialog; the stored binding and the menu stay as
     * they were.
     */
    @Override
    public void errorResponse(boolean is_bind, VolleyError error) {
        if (progressDialogPayPal != null)
            progressDialogPayPal.dismiss();
    }

    /**
     * Stores the binding state from the response whether or not the dialog exists. The payment
     * reset, toast and menu rebuild run only when an unbind was started from this fragment, which
     * is when progressDialogPayPal is set.
     */
    @Override
    public void successResponse(boolean is_bind, JSONObject response) {
        PaymentTypesData.setHavePayPal(mContext, is_bind);
        if (progressDialogPayPal != null) {
            progressDialogPayPal.dismiss();
            // Sets the stored payment type to -1 once PayPal is unbound.
            PaymentTypesData.setPayment(mContext, -1);
            Helper.toast(mContext, getString(R.string.paypalAccountUnbinded));
            // Rebuilds the rows from the updated flags and adds them to the adapter, which does
            // not clear its existing items first.
            List<SettingsMenuItem> list = getSettingsList();
            adapter.addAll(list);
        }
    }
}

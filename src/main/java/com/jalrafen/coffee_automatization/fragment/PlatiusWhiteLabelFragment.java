/*
 * Shows a payment code for module 15 as a QR image and a text code, fetched from the server and
 * cached with an expiry so that pull-to-refresh can reuse it. On view creation getPlatiusStatus
 * asks the server for the status. An authorized reply stores the expiry, the fetch time, the image
 * URL and the code via ModulesData, then draws them. An unauthorized reply offers an authorize
 * action: sendSMSRequest checks the stored name and phone, opens the name/phone dialog chain if
 * either is missing, or else requests an SMS and opens PinCodeActivity. That activity's result
 * feeds back into getPlatiusStatus with the entered PIN.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.PinCodeActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.model.module.type15.RequestStatus;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusSendSMSRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusStatusRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class PlatiusWhiteLabelFragment extends Fragment implements UserInfoDialogFragment.UserInfoSetUpListener{

    /**
     * Host activity captured in onCreate; also used as the tag that onDestroy cancels requests by.
     */
    private Context mContext;
    private VolleyRequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ImageView qrImageView;
    private TextView codeTextView, yourCodeTextView;
    /**
     * Kept in a field so onDestroyView can dismiss the indefinite unauthorized prompt.
     */
    private Snackbar snackbar;

    /**
     * Intent extra key under which PinCodeActivity's result carries the entered PIN, read in
     * onActivityResult.
     */
    public static final String PIN_CODE = "PIN_CODE";
    public static final int PIN_CODE_ACTIVITY_CODE = 898;

    /**
     * Keys for the cached status under module 15; each key is passed as both the second and third
     * ModulesData argument.
     */
    public static final String PLATIUS_STATUS_QR_CODE = "qr_code";
    public static final String PLATIUS_TEXT_CODE = "text_code";
    public static final String PLATIUS_STATUS_EXPIRE_TIME = "expire_time";
    public static final String PLATIUS_STATUS_TIMESTAMP = "timestamp";

    @Override
    public void onDestroyView() {
        // The snackbar is anchored on qrImageView and never times out, so it is dismissed when
        // this view hierarchy goes away.
        super.onDestroyView();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        requestQueue = VolleyRequestQueue.getInstance(mContext);

        // The hosting activity must have a view with id shadow; otherwise findViewById returns
        // null and this line throws.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_platius_white_label, container, false);

        yourCodeTextView = (TextView) rootView.findViewById(R.id.your_code);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.qr_progress_bar);
        qrImageView = (ImageView) rootView.findViewById(R.id.qr_code_imageview);
        codeTextView = (TextView) rootView.findViewById(R.id.code_text);

        // The code text and its label stay hidden until a code is drawn, either from a server
        // reply or from the cache on refresh.
        progressBar.setVisibility(View.GONE);
        codeTextView.setVisibility(View.GONE);
        yourCodeTextView.setVisibility(View.GONE);

        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are set before the first fetch. This first load always goes to the server; the
        // cache is consulted only on pull-to-refresh.
        initListeners();
        getPlatiusStatus(null);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initListeners() {
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String expiresInString = ModulesData.getModuleInfo(15, PLATIUS_STATUS_EXPIRE_TIME, PLATIUS_STATUS_EXPIRE_TIME, mContext);
                String timestampString = ModulesData.getModuleInfo(15, PLATIUS_STATUS_TIMESTAMP, PLATIUS_STATUS_TIMESTAMP, mContext);
                String codeString = ModulesData.getModuleInfo(15, PLATIUS_TEXT_CODE, PLATIUS_TEXT_CODE, mContext);

                // Reuse the cached code while it has not expired yet
                if (!TextUtils.isEmpty(expiresInString) && !TextUtils.isEmpty(timestampString)) {
                    // These strings are written only by Long.toString in getPlatiusStatus, so they
                    // parse as longs.
                    long expiresIn = Long.parseLong(expiresInString);
                    long timestamp = Long.parseLong(timestampString);

                    // expiresIn is in seconds and timestamp in milliseconds. For example,
                    // expiresIn 300 and a code fetched 200000 ms ago gives 200000 < 300000, so the
                    // cached image and code are reused. At 300000 ms or more the code falls
                    // through to a fresh request.
                    if (System.currentTimeMillis() - timestamp < expiresIn * 1000) {
                        Picasso.with(mContext).load(ModulesData.getModuleInfo(15, PLATIUS_STATUS_QR_CODE, PLATIUS_STATUS_QR_CODE, mContext)).into(qrImageView);

                        codeTextView.setText(codeString);
                        swipeRefreshLayout.setRefreshing(false);
                        codeTextView.setVisibility(View.VISIBLE);
                        yourCodeTextView.setVisibility(View.VISIBLE);

                        return;
                    }
                }

                getPlatiusStatus(null);
            }
        });
    }

    /**
     * code is null for a plain status check, or a PIN entered in PinCodeActivity or the SMS
     * dialog; it is handed unchanged to PlatiusStatusRequest.
     */
    private void getPlatiusStatus(String code) {
        PlatiusStatusRequest platiusStatusRequest = new PlatiusStatusRequest(code, mContext, new Response.Listener<PlatiusStatus>() {
            @Override
            public void onResponse(PlatiusStatus response) {
                // The image view is made visible on every reply, authorized or not, and on network
                // errors.
                qrImageView.setVisibility(View.VISIBLE);
                // Only an authorized reply with a live context caches and draws a code; any other
                // reply clears the refresh spinner and offers authorization instead.
                if (response.isAuthorized() && mContext != null) {
                    ModulesData.setModuleInfo(15, PLATIUS_STATUS_EXPIRE_TIME, PLATIUS_STATUS_EXPIRE_TIME, Long.toString(response.getBarCodeInfo().getExpiresIn()), mContext);
                    Helper.logError("setValue", "PLATIUS_STATUS_EXPIRE_TIME: " + Long.toString(response.getBarCodeInfo().getExpiresIn()));

                    // The fetch time in milliseconds; the refresh listener compares it with
                    // expiresIn to decide reuse. The logged value is read separately and can
                    // differ by a few milliseconds.
                    ModulesData.setModuleInfo(15, PLATIUS_STATUS_TIMESTAMP, PLATIUS_STATUS_TIMESTAMP, Long.toString(System.currentTimeMillis()), mContext);
                    Helper.logError("setValue", "PLATIUS_STATUS_TIMESTAMP: " + Long.toString(System.currentTimeMillis()));

                    ModulesData.setModuleInfo(15, PLATIUS_STATUS_QR_CODE, PLATIUS_STATUS_QR_CODE, response.getBarCodeInfo().getImageUrl(), mContext);
                    ModulesData.setModuleInfo(15, PLATIUS_TEXT_CODE, PLATIUS_TEXT_CODE, response.getPaymentCode(), mContext);
                    // The spinner is stopped from the Picasso callback on both outcomes, so it
                    // keeps turning until the image load settles. The text code below is shown at
                    // once.
                    Picasso.with(mContext).load(response.getBarCodeInfo().getImageUrl()).into(qrImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    codeTextView.setText(response.getPaymentCode());
                    codeTextView.setVisibility(View.VISIBLE);
                    yourCodeTextView.setVisibility(View.VISIBLE);
                } else {
                    swipeRefreshLayout.setRefreshing(false);

                    // LENGTH_INDEFINITE keeps the prompt up until its action is pressed or
                    // onDestroyView dismisses it.
                    snackbar = Snackbar.make(qrImageView, getString(R.string.youAreNotAutorized), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(mContext.getResources().getColor(R.color.white));
                    snackbar.setAction(getString(R.string.authorize), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendSMSRequest();
                        }
                    });
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed status request stops the spinner and shows a network-failure toast;
                // nothing cached is touched.
                swipeRefreshLayout.setRefreshing(false);
                qrImageView.setVisibility(View.VISIBLE);
                Helper.logError(error.toString());

                Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        // Both status and SMS requests are tagged with the context so that cancelAll in onDestroy
        // drops any still pending. The phone verification request in namePhoneDialog goes to the
        // same queue with no tag, so cancelAll does not reach it.
        platiusStatusRequest.setTag(mContext);
        requestQueue.add(platiusStatusRequest);
    }

    @Override
    public void onDestroy() {
        // Drops every pending request tagged with the host activity when the fragment is
        // destroyed.
        requestQueue.cancelAll(mContext);
        super.onDestroy();
    }

    private void sendSMSRequest() {

        final String userName = UserData.getUserName(mContext);
        // Non-digits are stripped before the length check. For example, "+7 (912) 345-67-89"
        // becomes "79123456789", 11 digits, which passes the 10-digit minimum.
        final String userPhone = UserData.getUserPhone(mContext).replaceAll("\\D", "");

        // The combined case is tested first; otherwise the name-only branch would catch it and the
        // message would omit the phone. Every failing branch ends in the same name/phone dialog.
        if (userName.equals(getString(R.string.empty)) && userPhone.length() < 10) {
            Snackbar.make(qrImageView, getString(R.string.needNameAndPhone), Snackbar.LENGTH_SHORT).show();
            namePhoneDialog();
        } else if (userName.equals(getString(R.string.empty))) {
            Snackbar.make(qrImageView, getString(R.string.needName), Snackbar.LENGTH_SHORT).show();
            namePhoneDialog();
        } else if (userPhone.length() < 10) {
            Snackbar.make(qrImageView, getString(R.string.needPhone), Snackbar.LENGTH_SHORT).show();
            namePhoneDialog();
        } else {
            // The refresh spinner doubles as progress for the SMS request and is cleared in both
            // listeners.
            swipeRefreshLayout.setRefreshing(true);

            PlatiusSendSMSRequest platiusSendSMSRequest = new PlatiusSendSMSRequest(mContext, new Response.Listener<RequestStatus>() {
                @Override
                public void onResponse(RequestStatus response) {
                    swipeRefreshLayout.setRefreshing(false);
                    Intent intent = new Intent(mContext, PinCodeActivity.class);
                    // Because it is started from the fragment, the result returns to this
                    // fragment's onActivityResult under request code 898.
                    startActivityForResult(intent, PIN_CODE_ACTIVITY_CODE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefreshLayout.setRefreshing(false);
                    Helper.logError(error.toString());

                    Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                }
            });
            platiusSendSMSRequest.setTag(mContext);
            requestQueue.add(platiusSendSMSRequest);
        }
    }


    /**
     * Asks for an SMS code in a plain dialog and passes the typed text, possibly empty, to
     * getPlatiusStatus as the code. The parameter shadows the mContext field.
     */
    private void checkSMSDialog(Context mContext) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_checksms, null);

        alertDialog.setView(dialogView);

        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                getPlatiusStatus(((EditText) dialogView.findViewById(R.id.sms_code)).getText().toString());
            }
        });

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled PinCodeActivity re-checks status with no code, and OK passes the entered
        // PIN. Any other result code does nothing.
        if (requestCode == PIN_CODE_ACTIVITY_CODE) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    getPlatiusStatus(null);
                    break;
                case Activity.RESULT_OK:
                    getPlatiusStatus(data.getStringExtra(PIN_CODE));
                    break;
            }
        }
    }

    /**
     * Runs the phone-confirmation chain. UserInfoDialogFragment collects name and phone and
     * reports back through updateOrderButtonStateDialog. On phone confirm,
     * AskToConfirmDialogFragment asks before sending. onSMSSend sends PhoneVerificationRequest
     * behind a progress dialog and, on success, shows CheckSMSDialogFragment for the code.
     */
    private void namePhoneDialog() {
        final UserInfoDialogFragment userInfoDialog = UserInfoDialogFragment.newInstance();
        userInfoDialog.setCallback(this);
        userInfoDialog.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String userPhone) {

                AskToConfirmDialogFragment askToConfirmDialogFragment = AskToConfirmDialogFragment.newInstance();
                askToConfirmDialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(String userPhone) {
                        // The progress dialog is dismissed in both the success and error listeners
                        // of the request.
                        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        // This request gets no tag, unlike the status and SMS requests.
                        requestQueue.add(new PhoneVerificationRequest(mContext, userPhone,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        progressDialog.dismiss();
                                        CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                        checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                            @Override
                                            public void onCodeCorrect(String descr) {
                                                Toast.makeText(getActivity(), descr, Toast.LENGTH_LONG).show();
                                                // A correct code only marks the phone confirmed;
                                                // nothing here fetches the Platius status
                                                // afterwards.
                                                UserData.setPhoneConfirmed(mContext, true);
                                            }

                                            @Override
                                            public void onCodeError(String descr) {
                                                Toast.makeText(getActivity(), descr, Toast.LENGTH_LONG).show();
                                                // A wrong code, or a retry, resends the verification
                                                // SMS by calling this same onSMSSend. It uses the
                                                // phone stored in UserData, not the number passed in
                                                // earlier.
                                                onSMSSend(UserData.getUserPhone(mContext));
                                            }

                                            @Override
                                            public void onRequestError(VolleyError error) {
                                                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onTryAgainPressed() {
                                                onSMSSend(UserData.getUserPhone(mContext));
                                            }
                                        });
                                        // The check dialog is shown through getFragmentManager,
                                        // while the other dialogs here use the activity's support
                                        // fragment manager.
                                        checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }));
                    }
                });
                askToConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
            }
        });
        userInfoDialog.show(getActivity().getSupportFragmentManager(), "UserInfoDialogFragment");
    }

    @Override
    public void updateOrderButtonStateDialog() {
        final String userName = UserData.getUserName(mContext);
        final String userPhone = UserData.getUserPhone(mContext);

        // The phone is compared raw here, not digit-stripped. sendSMSRequest then re-checks it and
        // reopens the dialog if fewer than 10 digits remain.
        if (!(userPhone.equals(getString(R.string.empty))) && !(userName.equals(getString(R.string.empty)))) {
            // ClientRequest is sent with no listeners or tag, and the SMS request is queued right
            // after it without waiting for its reply.
            requestQueue.add(new ClientRequest(mContext));
            sendSMSRequest();
        }
    }
}

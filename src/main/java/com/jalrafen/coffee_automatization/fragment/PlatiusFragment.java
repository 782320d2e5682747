/*
 * Drives a loyalty-account screen with three panels: login by phone, SMS code entry, and a main
 * panel with a barcode and a promo-code field. Each server answer shows one panel and hides the
 * other two. On creation the fragment asks for the status with an empty code; an authorized answer
 * shows the main panel, and any other answer shows the login panel. A typed phone sends an SMS
 * request and opens the code panel, and the code typed there goes through the same status request.
 * A Handler reruns setTextTyRetry once a minute to count down the ten minutes before another SMS
 * may be asked for, and every request is tagged with the host activity so onDestroy can cancel it.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PlatiusLogoutResponse;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.model.module.type15.RequestStatus;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PlatiusActivatePromoRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusLogoutRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusSendSMSRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusStatusRequest;
import com.jalrafen.coffee_automatization.network.request.SuccessStatus;
import com.jalrafen.coffee_automatization.util.ActionRegExp;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.BarcoderView;
import com.jalrafen.coffee_automatization.view.CoderView;
import com.jalrafen.coffee_automatization.view.maskededittext.MaskedEditText;

import java.io.IOException;

public class PlatiusFragment extends Fragment {
    /**
     * One minute in milliseconds, the period between countdown refreshes.
     */
    private final static long TIME_TO_UPDATE_MINUTE_1 = 60000L;
    /**
     * Ten minutes, 600000 ms, the wait before the hint under the SMS panel is enabled again.
     */
    private final static long TIME_TO_UPDATE_MINUTE_10 = TIME_TO_UPDATE_MINUTE_1 * 10L;
    private Context mContext;
    private View rootView;
    private MaskedEditText loginPhoneEditText;
    private Button loginContinueButton;
    private AppCompatEditText inputSmsEditText;
    private AppCompatButton smsButton;
    private AppCompatTextView smsSentTextView;
    private AppCompatTextView bottomHintTextView;
    private View loginView;
    private View smsView;
    private View mainView;
    private ProgressBar progressBar;

    private BarcoderView barcoderView;
    private CoderView coderView;

    private VolleyRequestQueue requestQueue;

    private FloatingActionButton cameraButton;

    private Handler mHandler;
    private Runnable mRunner;

    /**
     * True while the ten-minute countdown is still running, so onResume restarts it;
     * setTextTyRetry clears it once the window has passed.
     */
    private boolean mIsRetry;


    /**
     * Start time in milliseconds of the current ten-minute window.
     */
    private long mRunTime;

    private TextView exitTextView;
   
    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the pending countdown tick, so the tick is restarted here if the window
        // is still open.
        if (mIsRetry) {
            setTextTyRetry();
        }
    }

    public PlatiusFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = VolleyRequestQueue.getInstance(getActivity());
        // Shows the host activity's shadow view, found by id in the activity's layout rather than
        // in this fragment's layout.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_platius_main, container, false);
        mContext = getActivity();
        // The order matters: the views must be found before setUpViews fills them and the
        // listeners are attached, and the status request's callbacks use those same views.
        initViews();
        setUpViews();
        setUpOnClickListeners();
        // An empty code asks only for the current status; the SMS panel reuses this call with the
        // typed code.
        getPlatiusStatus("");
        return rootView;
    }


    private void initViews(){
        loginView = rootView.findViewById(R.id.login);
        smsView = rootView.findViewById(R.id.check_sms);
        mainView = rootView.findViewById(R.id.main);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        loginContinueButton = (Button) rootView.findViewById(R.id.buttonLogin);
        loginPhoneEditText = (MaskedEditText) rootView.findViewById(R.id.inputPhone);
        smsButton = (AppCompatButton) rootView.findViewById(R.id.buttonSMSLogin);
        smsSentTextView = (AppCompatTextView) rootView.findViewById(R.id.textTitleTop);
        inputSmsEditText = (AppCompatEditText) rootView.findViewById(R.id.inputSmsPinCode);
        bottomHintTextView = (AppCompatTextView) rootView.findViewById(R.id.textHintBottomSms);
        barcoderView = (BarcoderView) rootView.findViewById(R.id.barcoder);
        coderView = (CoderView) rootView.findViewById(R.id.coder);
        cameraButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        exitTextView = (TextView) rootView.findViewById(R.id.exit_label);
    }

    private void setUpOnClickListeners() {
        loginContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only +, - and spaces are stripped before counting, so "+7 999 123-45-67" becomes
                // 79991234567 and passes with 11 characters; any other character left in the text
                // counts toward the length.
                if (loginPhoneEditText.getText().toString().replace("+", "").replace("-", "").replace(" ", "").length()!=11){
                    Snackbar.make(rootView, getString(R.string.incorrect_number), Snackbar.LENGTH_SHORT).show();
                }else {
                    // PlatiusSendSMSRequest sends the stored phone, so the typed one is stored first.
                    UserData.setUserPhone(mContext, loginPhoneEditText.getText().toString());
                    sendSMSRequest();
                    hideKeyboard();
                }
            }
        });
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = inputSmsEditText.getText().toString();
                // Exactly four characters are required; the code then goes through the status
                // request, whose answer decides which panel is shown.
                if (code.length() == 4) {
                    getPlatiusStatus(code);
                } else {
                    Snackbar.make(rootView, getString(R.string.code_symbols_number), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        //таймер на кнопку SMS

        mHandler = new Handler();

        // Each run calls setTextTyRetry, which posts this runnable again while the window lasts,
        // giving one tick per minute.
        mRunner = new Runnable() {
            @Override
            public void run() {
                setTextTyRetry();
            }
        };

        // The ten-minute window is measured from here, when the view is built, and again from each
        // sent SMS.
        mRunTime = System.currentTimeMillis();
        mIsRetry = true;
        coderView.getmInputeCode().addTextChangedListener(new CoderTextWatcher());
        coderView.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A promo code is four digits, '#', then four digits, for example 1234#5678, which
                // is nine characters, the length the watcher waits for.
                if (coderView.getmInputeCode().getText().toString().matches("^[0-9]{4}#[0-9]{4}$"))
                    activatePromoRequest(coderView.getmInputeCode().getText().toString());
                else
                    Snackbar.make(rootView, getString(R.string.str_not_valid_promocode), Snackbar.LENGTH_LONG).show();
            }
        });

        // The keyboard action checks the same pattern as the activate button, so both paths send
        // or reject the same input.
        coderView.getmInputeCode().setOnEditorActionListener(new ActionRegExp("^[0-9]{4}#[0-9]{4}$") {
            @Override
            public void onMatch(String text) {
                activatePromoRequest(coderView.getmInputeCode().getText().toString());

            }

            @Override
            public void notMatch() {
                Snackbar.make(rootView, getString(R.string.str_not_valid_promocode), Snackbar.LENGTH_LONG).show();

            }
        });

        //LOGOUT

        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage(getString(R.string.auth_canceling));
                progressDialog.show();
                PlatiusLogoutRequest platiusLogoutRequest = new PlatiusLogoutRequest(mContext, new Response.Listener<PlatiusLogoutResponse>() {
                    @Override
                    public void onResponse(PlatiusLogoutResponse response) {
                        progressDialog.dismiss();
                        // The panel follows what the server reports: if it still reports an
                        // authorized user, the main panel stays.
                        if (response.isAuthorized()) {
                            mainView.setVisibility(View.VISIBLE);
                            loginView.setVisibility(View.GONE);
                            smsView.setVisibility(View.GONE);
                        } else {
                            mainView.setVisibility(View.GONE);
                            loginView.setVisibility(View.VISIBLE);
                            smsView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                    }
                });
                platiusLogoutRequest.setTag(getActivity());
                requestQueue.add(platiusLogoutRequest);
            }
        });
    }

    /**
     * Refreshes the hint under the SMS panel and does nothing unless that panel is visible, so the
     * tick chain ends once another panel is shown.
     */
    public void setTextTyRetry() {

        if (smsView.getVisibility() == View.VISIBLE) {
            String minStr;
            long timeCurrent = System.currentTimeMillis();
            long timeBelow = (timeCurrent - mRunTime);
            // The test is strictly greater than ten minutes, so at exactly 600000 ms the else
            // branch runs with minutes equal to 0.
            if (timeBelow > TIME_TO_UPDATE_MINUTE_10) {
                // АКТИВИРУЕМ КНОПКУ ПОД ПО СМС!!
                bottomHintTextView.setEnabled(true);
                mIsRetry = false;
                bottomHintTextView.setText(R.string.str_login_sms_get_pass);
            } else {
                //блокируем кноп
                bottomHintTextView.setEnabled(false);
                // Integer division drops partial minutes. After 150000 ms, 150 s / 60 gives 2, so
                // minutes is 10 - 2 = 8 and the default word form is used. After 570000 ms,
                // minutes is 10 - 9 = 1 and the singular string is chosen.
                int minutes = 10 - (int) (((timeBelow / 1000) / 60));
                // Picks the word form for the count: one form for 1, one for 2 to 4, and one for
                // every other value.
                switch (minutes) {
                    case 1:
                        minStr = getString(R.string.str_minut1);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        minStr = getString(R.string.str_minut234);
                        break;
                    default:
                        minStr = getString(R.string.str_minuts);
                }
                bottomHintTextView.setText(getString(R.string.str_login_sms_not_come, minutes, minStr));
                // Removing any pending run before posting keeps a single tick chain, even though
                // this is reached from onResume, the SMS callback and the runnable itself.
                mHandler.removeCallbacks(mRunner);
                mHandler.postDelayed(mRunner, TIME_TO_UPDATE_MINUTE_1);
            }
        }
    }

    private void setUpViews() {
        String userPhone = UserData.getUserPhone(mContext);
        // The stored phone can hold +, - and spaces, as saved from the masked field, so these are
        // stripped before the text is set back into the field.
        userPhone = userPhone.replace("+", "").replace("-", "").replace(" ", "");
        loginPhoneEditText.setText(userPhone);
    }

    private void sendSMSRequest() {
        // The button stays disabled until the request answers or fails, so no second SMS request
        // can start in the meantime.
        loginContinueButton.setEnabled(false);

        PlatiusSendSMSRequest platiusSendSMSRequest = new PlatiusSendSMSRequest(mContext, new Response.Listener<RequestStatus>() {
            @Override
            public void onResponse(RequestStatus response) {
                loginContinueButton.setEnabled(true);
                loginView.setVisibility(View.GONE);
                smsView.setVisibility(View.VISIBLE);
                String phone = loginPhoneEditText.getText().toString()
                        .replace("+", "").replace("-", "").replace(" ", "");
                smsSentTextView.setText(String.format(getString(R.string.str_login_sms_send_phone),
                        phone));
                // The ten minutes before a new SMS may be asked for start with this one.
                mRunTime = System.currentTimeMillis();
                mIsRetry = true;
                // Starts the countdown at once, so the hint is disabled and shows ten minutes.
                setTextTyRetry();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginContinueButton.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        platiusSendSMSRequest.setTag(getActivity());
        requestQueue.add(platiusSendSMSRequest);
    }

    private void activatePromoRequest(String promocode) {
        PlatiusActivatePromoRequest platiusActivatePromoRequest = new PlatiusActivatePromoRequest(mContext, promocode, new Response.Listener<SuccessStatus>() {
            @Override
            public void onResponse(SuccessStatus response) {
                Log.e("response", response.toString());
                // Both outcomes show the server's description. Only a success clears the field,
                // and through the watcher that clearing hides the activate button again.
                if (response.isSuccess()) {
                    coderView.getmInputeCode().setText("");
                    Snackbar.make(rootView, response.getDescription(), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootView, response.getDescription(), Snackbar.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        platiusActivatePromoRequest.setTag(getActivity());
        requestQueue.add(platiusActivatePromoRequest);
    }

    private void getPlatiusStatus(String code) {
        PlatiusStatusRequest platiusStatusRequest = new PlatiusStatusRequest(code, mContext, new Response.Listener<PlatiusStatus>() {
            @Override
            public void onResponse(PlatiusStatus response) {
                try {
                    Log.e("response", LoganSquare.serialize(response));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                // Any answer without an authorized user leads to the login panel.
                if (!response.isAuthorized() || mContext == null) {
                    mainView.setVisibility(View.GONE);
                    loginView.setVisibility(View.VISIBLE);
                    smsView.setVisibility(View.GONE);
                    return;
                }

                // Only an authorized answer reaches this point; the barcode view is filled from
                // the whole response before the main panel is shown.
                barcoderView.setBarCode(response);
                mainView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                smsView.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress bar is hidden; the panels keep their current
                // visibility.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        platiusStatusRequest.setTag(getActivity());
        requestQueue.add(platiusStatusRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Every request here is tagged with the host activity, so this cancels any that are still
        // pending; Volley also cancels other requests carrying the same tag.
        requestQueue.cancelAll(getActivity());
        super.onDestroy();
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to close the keyboard with, so nothing
        // is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        // Stops the countdown tick while the fragment is not in front; onResume restarts it if
        // mIsRetry is still set.
        mHandler.removeCallbacks(mRunner);
        super.onPause();
    }

    public class CoderTextWatcher implements TextWatcher {
        private final static int FULL_CODE_LENGTH = 9;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are ignored in the count. At nine or more characters, the activate button
            // replaces the camera button and the hint, and a 15 dp bottom padding is added; below
            // nine, all of this is reversed.
            if (s.toString().replace(" ", "").length() >= FULL_CODE_LENGTH) {
                coderView.setPadding(0, 0, 0, Helper.dpToPx(getActivity(), 15.0F));
                coderView.tvBtnHint.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.INVISIBLE);
                coderView.activateButton.setVisibility(View.VISIBLE);
            } else {
                coderView.setPadding(0, 0, 0, 0);
                coderView.tvBtnHint.setVisibility(View.VISIBLE);
                coderView.activateButton.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
            }
        }
    }


}

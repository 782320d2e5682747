/*
 * Collects a four-digit SMS code and sends it, with the stored phone, as a
 * PhoneConfirmationRequest on the shared Volley queue. The outcome goes to
 * CheckSMSDialogCallbacks: correct or wrong code from the response's success flag, a failed
 * request, or a press on the try-again button. A Timer counts down TIME_TO_TRY_AGAIN seconds from
 * the moment the dialog is built, updating a label once a second on the UI thread; at zero it
 * enables the try-again button and hides the label. The lifecycle order matters: onCreate sets
 * context and queue, onCreateDialog builds the views, the timer and its task, onActivityCreated
 * schedules the task, and onDestroyView cancels the timer.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PhoneConfirmationRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.PinEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckSMSDialogFragment extends DialogFragment {
    public final static String TAG = CheckSMSDialogFragment.class.getSimpleName();

    private VolleyRequestQueue queue;
    private Context context;

    /**
     * Called from the network listeners and the try-again button without a null check, so
     * sendOnCodeEnteredCallback must run before either can fire.
     */
    private CheckSMSDialogCallbacks callback;

    private Button tryAgainButton;
    private TextView secondsTextView;

    /**
     * A Timer runs its tasks on its own background thread, which is why SecondsTimerTask posts
     * every view change through runOnUiThread.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    public void sendOnCodeEnteredCallback(CheckSMSDialogCallbacks callback) {
        this.callback = callback;
    }

    public static CheckSMSDialogFragment newInstance() {
        return new CheckSMSDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        queue = VolleyRequestQueue.getInstance(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            BaseAppCompatActivity.coloringButtonText(getContext(), d.getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Создаем диалоговое окно
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_check_sms, null);

        final PinEditText pinEditText = (PinEditText) view.findViewById(R.id.code);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tryAgainButton = (Button) view.findViewById(R.id.button12);
        secondsTextView = (TextView) view.findViewById(R.id.textView10);

        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field is read on every change, not just the changed span in s.
                String code = pinEditText.getText().toString();

                // Fires only at exactly four characters. Disabling the field right away stops
                // further typing, so one request goes out per entered code.
                if (code.length() == 4) {
                    pinEditText.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.GONE);
                    secondsTextView.setVisibility(View.GONE);
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
                    // Hides the keyboard once the code is complete, undoing the visible state set
                    // in onActivityCreated.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    queue.add(new PhoneConfirmationRequest(context, UserData.getUserPhone(context), code, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.logError("response", response.toString());
                            // optBoolean gives false when "success" is missing or not a boolean,
                            // so such a response is reported as a code error.
                            if (response.optBoolean("success")) {
                                callback.onCodeCorrect(response.optString("description"));
                            } else {
                                callback.onCodeError(response.optString("description"));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Covers failures where no JSON response arrived, such as network
                            // errors or error HTTP statuses.
                            callback.onRequestError(error);
                        }
                    }));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the host is told, so the host can react
                    // after this dialog is gone.
                    dismiss();
                    callback.onTryAgainPressed();
                }
            });

        dialog.setView(view);
        dialog.setCancelable(true);

        // Создаем диалоговое окно
        final AlertDialog result = dialog.create();

        // The countdown is measured from dialog creation, not from scheduling; each tick
        // recomputes from this wall-clock start, so a late tick does not drift.
        countdownStartTime = System.currentTimeMillis();

        // Выделяем ресурсы для таймера
        mTimer = new Timer();
        // A cancelled Timer cannot be reused, so each dialog builds a new Timer and task here.
        mTimerTask = new SecondsTimerTask();

        // Kept invisible until onActivityCreated starts the timer and shows it.
        secondsTextView.setVisibility(View.INVISIBLE);

        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Zero delay and a 1000 ms period: the first tick runs immediately and shows the full 20
        // seconds.
        mTimer.schedule(mTimerTask, 0, 1000);
        secondsTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // cancel() stops future runs; a tick already running can still post its UI update.
        if (mTimer != null) {
            Helper.logError("hello", "cancel3");
            mTimer.cancel();
        }
    }

    /**
     * Written on the UI thread in onCreateDialog and read on the Timer thread in run().
     */
    private long countdownStartTime;

    class SecondsTimerTask extends TimerTask {
        /**
         * Length of the countdown in seconds.
         */
        public static final int TIME_TO_TRY_AGAIN = 20;
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Integer division drops partial seconds: after 7500 ms elapsed, 20 - 7 = 13 is shown;
            // after 20000 ms, 20 - 20 = 0 takes the else branch.
            final long seconds = TIME_TO_TRY_AGAIN - (now - countdownStartTime) / 1000;

            Helper.logError("seconds", "seconds: " + seconds);
            if (seconds > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three string variants are chosen by count: 1 uses time_to_try_again_1, 2
                        // to 4 use time_to_try_again_234, and larger counts such as 13 use
                        // time_to_try_again.
                        switch ((int) seconds) {
                            case 1:
                                secondsTextView.setText(getString(R.string.time_to_try_again_1));
                                break;
                            case 2:
                            case 3:
                            case 4:
                                secondsTextView.setText(String.format(getString(R.string.time_to_try_again_234), seconds));
                                break;
                            default:
                                secondsTextView.setText(String.format(getString(R.string.time_to_try_again), seconds));
                                break;
                        }

                    }
                });
            } else {
                Helper.logError("hello", "cancel2");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs once the countdown reaches zero or below.
                        tryAgainButton.setEnabled(true);
                        secondsTextView.setVisibility(View.GONE);
                        // Cancelling from this last tick stops the schedule, so the button is not
                        // re-enabled on later ticks.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host. Exactly one of the first, second or fourth methods is called per
     * submitted code; onTryAgainPressed follows the button.
     */
    public interface CheckSMSDialogCallbacks {
        void onCodeCorrect(String description);
        void onCodeError(String description);
        void onTryAgainPressed();
        void onRequestError(VolleyError e);
    }
}

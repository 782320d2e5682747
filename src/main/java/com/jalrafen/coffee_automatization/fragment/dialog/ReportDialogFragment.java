/*
 * Collects a free-text problem report and posts it through the app's Volley queue. onCreateDialog
 * inflates the input layout and keeps its EditText; onStart colours both buttons and installs a
 * Send listener that checks the trimmed text before it calls sendReport and dismisses. The request
 * and its listeners hold only the application context, so the result toast still appears after the
 * dialog and its activity are gone.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * "Report a problem" dialog from Settings: the user's text is posted to /api/error_report. The
 * dialog closes once the report is queued; the outcome is reported by a toast.
 */
public class ReportDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and read by the Send listener; it is valid only while the dialog
     * exists.
     */
    private EditText reportEditText;

    public static ReportDialogFragment instance() {
        return new ReportDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the AlertDialog hosts the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_report, null);
        reportEditText = (EditText) view.findViewById(R.id.report_text);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_error)
                .setView(view)
                // The positive listener is replaced in onStart, so an empty report keeps the
                // dialog open.
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then there are no
        // buttons to wire.
        if (dialog == null)
            return;
        // Buttons exist only once the dialog is shown, which super.onStart() does.
        BaseAppCompatActivity.coloringButtonText(getActivity(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        BaseAppCompatActivity.coloringButtonText(getActivity(), dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text such as "   " trims to empty and is refused with an inline
                // error, and the dialog stays open.
                String text = reportEditText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    reportEditText.setError(getString(R.string.report_error_empty));
                    return;
                }
                sendReport(text);
                dismiss();
            }
        });
    }

    private void sendReport(String text) {
        // The application context outlives this dialog, which is gone when the answer arrives.
        final Context appContext = getActivity().getApplicationContext();
        // Success and failure each only show a toast; the response body is not used.
        VolleyRequestQueue.getInstance(appContext).add(new ErrorReportRequest(appContext, text,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Helper.toast(appContext, appContext.getString(R.string.report_error_sent));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Helper.toast(appContext, appContext.getString(R.string.internetFailed));
                    }
                }));
        // Counted as soon as the report is queued, whatever the server answers later.
        AnalyticsTracker.sendEvent(appContext, R.string.settingsScreen, "error_report_send", "");
    }

    /**
     * POST /api/error_report with the client id and the report text; any 2xx answer counts as
     * delivered.
     */
    private static class ErrorReportRequest extends PrettyBaseRequest<String> {

        /**
         * The user's trimmed report, sent as the text parameter.
         */
        private final String text;

        ErrorReportRequest(Context context, String text, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
            super(context, Request.Method.POST, Constants.ERROR_REPORT_URL, listener, errorListener);
            this.text = text;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            // Both values become the POST parameters; client_id is read from the stored user data
            // through the base request's mContext.
            params.put("client_id", UserData.getClientID(mContext));
            params.put("text", text);
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The null cache entry keeps the answer out of Volley's cache; the body is decoded
            // with the platform default charset and passed to the listener, which ignores it.
            return Response.success(new String(response.data), null);
        }
    }
}

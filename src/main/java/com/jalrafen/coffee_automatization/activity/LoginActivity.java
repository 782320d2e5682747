/*
 * Checks that both fields are filled, sends the login request through the shared Volley queue
 * under a modal progress dialog, and waits for one of two listeners. On success it stores the
 * log-in flag and the company and restarts the task at SplashActivity. On failure it tells a
 * refused log-in apart from a connection problem. The request is tagged with the activity, so
 * onDestroy can cancel it by that tag. LoginRequest turns the response body into the namespace
 * string that the success listener receives.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Log-in of the demo build: login and password go to /api/demo/login, whose answer names the
 * company ("namespace") to show. It is saved as the selected company, the log-in is marked, and
 * the start-up runs again from SplashActivity.
 */
public class LoginActivity extends BaseAppCompatActivity {

    private EditText loginEditText;
    private EditText passwordEditText;
    private VolleyRequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One queue is used for both adding the request and cancelling it by tag in onDestroy.
        queue = VolleyRequestQueue.getInstance(this);

        loginEditText = (EditText) findViewById(R.id.login_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        Button loginButton = (Button) findViewById(R.id.login_button);
        coloringButtonText(this, loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    private void logIn() {
        // Only the login is trimmed, so a login of spaces alone becomes empty and is rejected,
        // while spaces in the password are sent as typed.
        String login = loginEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Helper.toast(this, getString(R.string.login_need_both));
            return;
        }
        // Both listeners dismiss this dialog as their first step.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        LoginRequest request = new LoginRequest(this, login, password, new Response.Listener<String>() {
            @Override
            public void onResponse(String namespace) {
                progressDialog.dismiss();
                // Both values are stored before SplashActivity starts, so the new start-up reads
                // the logged-in state and the chosen company.
                ProxyData.setLogin(LoginActivity.this, true);
                ProxyData.setSelectedCompany(LoginActivity.this, namespace);
                Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                // Clearing the task removes this screen and everything under it, so Back from the
                // restarted start-up cannot return to the log-in form.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.left, R.anim.stay);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An empty namespace reaches this listener as a VolleyError that carries the
                // response, so it counts as a refused log-in. A ParseError built from the
                // JSONException has no networkResponse, so malformed JSON shows the connection
                // message.
                progressDialog.dismiss();
                // A refused log-in answers with a status and a body; no answer is a connection
                // problem.
                Helper.toast(LoginActivity.this, getString(error.networkResponse != null
                        ? R.string.login_failed : R.string.internetFailed));
            }
        });
        // The activity is the tag that cancelAll matches in onDestroy.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Cancelling pending requests keeps Volley from delivering a listener call to a destroyed
        // activity.
        queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * POST /api/demo/login with login and password; the listener gets the answer's "namespace",
     * and an answer without one is an error.
     */
    private static class LoginRequest extends PrettyBaseRequest<String> {

        private final String login;
        private final String password;

        LoginRequest(Context context, String login, String password,
                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(context, Request.Method.POST, Constants.LOGIN_URL, listener, errorListener);
            this.login = login;
            this.password = password;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // The two values go out as request parameters named login and password.
            Map<String, String> params = new HashMap<>();
            params.put("login", login);
            params.put("password", password);
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // optString gives "" when the key is missing. For example, {"namespace":"x"}
                // yields "x", while {} yields "" and falls into the error branch.
                String namespace = new JSONObject(new String(response.data)).optString("namespace");
                if (TextUtils.isEmpty(namespace))
                    return Response.error(new VolleyError(response));
                // A null cache entry means Volley does not cache this answer.
                return Response.success(namespace, null);
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}

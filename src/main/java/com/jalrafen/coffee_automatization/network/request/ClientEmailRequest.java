/*
 * Sends the device's identity and whatever profile details the granted permissions allow to the
 * client endpoint as a POST form. Volley calls getParams to build the body, parseNetworkResponse
 * turns the reply into JSON, and the success listener then marks the data as sent in UserData.
 * Along the way, any phone number, email, name or picture found is also saved to UserData, but
 * only into fields that are still empty.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.PermissionManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientEmailRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Only a reply that parses as JSON reaches the success listener and sets the sent flag. On any
     * error, including a parse failure, the flag is left as it was, so the caller can try again
     * later.
     */
    public ClientEmailRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.CLIENT_URL, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UserData.setDataSend(mContext, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) error.printStackTrace();
                    }
                });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap();

        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("android_id", android_id);

        // Starts as empty rather than null, so when the phone branch is skipped the request still
        // sends an empty client_phone.
        String phone = "";

        // The line number is read only when READ_SMS is granted or the device runs an SDK below M.
        // A missing number comes back as null, and the leading plus sign is removed, so
        // "+79001234567" is sent as "79001234567".
        if(PermissionManager.hasPermission(mContext, Manifest.permission.READ_SMS)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager tMgr =(TelephonyManager)mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phone = tMgr.getLine1Number();
            if (phone != null) {
                phone = phone.replace("+", "");
            }
        }

        if(phone == null) {
            params.put("client_phone", "");
        } else {
            params.put("client_phone", phone);
        }
        // The stored phone is filled once: a number read later never replaces one already saved.
        if(phone != null && !phone.equals("") && TextUtils.isEmpty(UserData.getUserPhone(mContext))) UserData.setUserPhone(mContext, phone);

        // The email and profile lookups only run when READ_CONTACTS is granted or the device runs
        // an SDK below LOLLIPOP. Without that, client_email, client_name and client_pic are left
        // out of the params entirely rather than sent empty.
        if(PermissionManager.hasPermission(mContext, Manifest.permission.READ_CONTACTS)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            AccountManager manager = AccountManager.get(mContext);
            Account[] accounts = manager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }

            // Only the first account of type "com.google" is used. With no such account,
            // client_email is not sent.
            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
                String email = possibleEmails.get(0);
                params.put("client_email", email);
                if(TextUtils.isEmpty(UserData.getUserMail(mContext))) UserData.setUserMail(mContext, email);
            }

            String[] mProjection = {
                    ContactsContract.CommonDataKinds.Photo._ID,
                    ContactsContract.CommonDataKinds.Photo.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.Photo.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Photo.PHOTO_URI
            };

            Cursor mProfileCursor = mContext.getContentResolver().query(
                    ContactsContract.Profile.CONTENT_URI,
                    mProjection,
                    null,
                    null,
                    null
            );

            // Each profile row overwrites client_name and client_pic, so the last row is the one
            // sent. The UserData name and picture are written only while those fields are empty.
            if(mProfileCursor.moveToFirst()) {
                do {
                    String name = mProfileCursor.getString(
                            mProfileCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String picture = mProfileCursor.getString(
                            mProfileCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    params.put("client_name", name);
                    params.put("client_pic", picture);
                    if(TextUtils.isEmpty(UserData.getUserName(mContext))) UserData.setUserName(mContext, name);
                    if(TextUtils.isEmpty(UserData.getUserPic(mContext))) UserData.setUserPic(mContext, picture);
                } while (mProfileCursor.moveToNext());
            }
            // The cursor is closed once reading is done. If the query returns null, the
            // moveToFirst call above throws before reaching this point.
            mProfileCursor.close();
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform's default charset. Passing a null cache entry
            // to success means Volley does not cache this reply.
            String jsonString = new String(response.data);
            return Response.success(new JSONObject(jsonString), null);
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}

/*
 * Shows a share prompt whose title and message come from company data, and on confirmation lets
 * the user pick a messaging or social app to share a text, an optional link and promo code, and an
 * image. onCreate parses the share settings from a JSON string and, if they contain an "image"
 * URL, has Picasso download it into the static target, which writes it to a private file that
 * share() attaches when it exists. onAttach must therefore run before onCreate. Package names
 * containing "facebook" are shared through the Facebook SDK dialogs, and all other chosen apps get
 * an explicit ACTION_SEND intent. Analytics events for clicks, choices and cancels are tagged with
 * a screen string picked in onCreate.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ShareIntentListAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment {

    public static final String TAG = "share-dialog-fragment-tag";

    /**
     * Host context set in onAttach; share() casts it to Activity for the Facebook dialogs, so the
     * fragment must be attached to an Activity.
     */
    private Context mContext;
    /**
     * Parsed share settings; it stays null if the JSON fails to parse, and the share button's
     * catch then shows the error toast.
     */
    private JSONObject jsonObject;
    /**
     * Kept static so a strong reference to the target outlives the load, since Picasso holds
     * targets only weakly; each onAttach replaces it with a new target.
     */
    private static Target target;

    /**
     * String resource id used as the analytics screen name for every event sent here.
     */
    private int shareScreen;

    /**
     * Sets no arguments, so an instance made here logs under share_screen.
     */
    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
        // Must run here, because onAttach precedes onCreate and onCreate hands target to Picasso.
        // The static target keeps the application, not this activity.
        createTarget(mContext.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Only the presence of the "from_order" key matters; its value is never read.
        if(getArguments() != null && getArguments().containsKey("from_order")) {
            shareScreen = R.string.advice_share_screen;
            Helper.logDebug("ShareDialog", "ADVICE");
        }
        else {
            shareScreen = R.string.share_screen;
            Helper.logDebug("ShareDialog", "NEADVICE");
        }

        try {
            Helper.logError("ShareDialog", CompanyData.getShareInfo(getActivity()));
            // Keys read later are "image", "text", "urls" and "promo_code".
            jsonObject = new JSONObject(CompanyData.getShareInfo(getActivity()));
            Helper.logDebug("SaveShareImage", "Start load image");
            // The bitmap is saved asynchronously by the target, so the file may not exist yet when
            // the user picks an app; share() then sends text only.
            if (jsonObject.has("image")) {
                Picasso.with(mContext).load(jsonObject.optString("image")).into(target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialised on every creation so ShareDialog and MessageDialog are usable once share()
        // reaches them.
        FacebookSdk.sdkInitialize(mContext, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Helper.logDebug("FacebookSDK", "Initialized");
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only a positive button is set; back or an outside touch cancels the dialog instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(CompanyData.getShareTitle(getActivity()))
                .setMessage(CompanyData.getShareDescription(getActivity()))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Logged before the share attempt, whether or not it goes on to succeed.
                        AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_click", "");

                        try {
                            //Если есть текст для перехода - функция
                            if(jsonObject.has("text")) {
                                share();
                            } else {
                                Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // Also reached when jsonObject is null, since has() then throws, or
                            // when share() fails.
                            Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_dismiss", "");
                    }
                })
                .setCancelable(true);


        return builder.create();
    }

    public void share() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        final List<ResolveInfo> resolveInfoList =
                mContext.getPackageManager().queryIntentActivities(sendIntent, 0);
        List<ResolveInfo> filterResolveInfoList = new ArrayList<>();

        for (int i = 0; i < resolveInfoList.size(); i++) {
            ResolveInfo item = resolveInfoList.get(i);

            Helper.logError("network", "" + item.activityInfo.packageName);

            // A substring match anywhere in the package name counts, so any name containing "talk"
            // or "sms" is kept; if nothing matches, the list dialog is empty.
            if (item.activityInfo.packageName.contains("vk") ||
                    item.activityInfo.packageName.contains("mms") ||
                    item.activityInfo.packageName.contains("sms") ||
                    item.activityInfo.packageName.contains("hangouts") ||
                    item.activityInfo.packageName.contains("facebook") ||
                    item.activityInfo.packageName.contains("twitter") ||
                    item.activityInfo.packageName.contains("telegram") ||
                    item.activityInfo.packageName.contains("whatsapp") ||
                    item.activityInfo.packageName.contains("messaging") ||
                    item.activityInfo.packageName.contains("talk")) {

                filterResolveInfoList.add(item);
            }
        }
        Collections.reverse(resolveInfoList);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The adapter holds only the filtered entries, so the clicked position indexes that list.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(getActivity(), R.layout.social_adapter, filterResolveInfoList.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(which);

                // share() runs only when "text" exists, so this is the configured text rather than
                // the empty default.
                String shareText = jsonObject.optString("text");

                JSONArray urlsArray = jsonObject.optJSONArray("urls");

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                intent.setType("image/*");
                // Helper maps the chosen package to a network code that indexes the "urls" array
                // below.
                int snCode = Helper.packageToSNCode(resolveInfo.activityInfo.packageName);
                // The "urls" position must equal the network code, e.g. code 2 reads urls[2].url;
                // without such an entry the text goes without a link.
                JSONObject urlObject = urlsArray != null ? urlsArray.optJSONObject(snCode) : null;
                String url = urlObject != null ? urlObject.optString("url") : "";
                // The space is added even with no url, e.g. text "Try us" with url "U" gives "Try
                // us U", and with no url it gives "Try us " with a trailing space.
                shareText += " " + url;

                if (jsonObject.has("promo_code")) {
                    // The promo code goes on a new line after the localised label.
                    shareText += "\n" + adapter.getContext().getString(R.string.share_promocode) + " " + jsonObject.optString("promo_code");
                }

                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                // Same private directory and file name that the target writes to.
                File file = new File(mContext.getDir("share_pic", Context.MODE_PRIVATE), "share_pic.jpg");
                if(file.exists()){
                    Helper.logDebug("ShareDialog", "File exists");
                    // Builds a content URI string from a fixed authority followed by the file's
                    // full path.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(String.format("content://%s/%s", "com.jalrafen.naruto", file.getPath())));
                } else {
                    // With no saved image, the type becomes text/plain and only EXTRA_TEXT is
                    // sent.
                    intent.setType("text/plain");
                }
                // In this branch the intent built above is not started; the SDK dialog carries the
                // content instead.
                if (resolveInfo.activityInfo.packageName.contains("facebook")) {
                    // The description and quote are the share text with the url removed, and the
                    // url becomes the link content.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(mContext.getString(R.string.appName))
                            .setContentDescription(shareText.replace(url, ""))
                            .setQuote(shareText.replace(url, ""))
                            .setContentUrl(Uri.parse(url))
                    .build();

                    try {
                        // getString throws when "image" is absent; the catch then keeps the
                        // content built above without an image.
                        String shareImage = jsonObject.getString("image");
                        // The image URL is set only when the value contains "http".
                        if(shareImage.contains("http")) {
                            content = new ShareLinkContent.Builder()
                                    .setContentTitle(mContext.getString(R.string.appName))
                                    .setContentDescription(shareText.replace(url, ""))
                                    .setQuote(shareText.replace(url, ""))
                                    .setContentUrl(Uri.parse(url))
                                    .setImageUrl(Uri.parse(shareImage))
                                    .build();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Helper.logDebug("ShareDialog", content.getContentTitle() + content.getContentDescription() + content.getImageUrl() + content.getQuote());

                    // Packages containing "katana" get ShareDialog and other "facebook" packages
                    // get MessageDialog; neither path logs a network choice or dismisses this
                    // fragment.
                    if(resolveInfo.activityInfo.packageName.contains("katana")){
                        ShareDialog.show((Activity) mContext, content);
                    } else {
                        MessageDialog.show((Activity) mContext, content);
                    }


                } else {
                    // Records the chosen package, launches the explicit intent, then closes the
                    // share prompt.
                    AnalyticsTracker.sendEvent(adapter.getContext(), shareScreen, "share_network_choice", resolveInfo.activityInfo.packageName);

                    mContext.startActivity(intent);
                    dismiss();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Fires when the app list is cancelled without a choice.
                AnalyticsTracker.sendEvent(adapter.getContext(), shareScreen, "share_network_dialog_cancel", "");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The target JPEG-encodes the bitmap at quality 100 into the app-private "share_pic"
     * directory. It writes only when the file is absent, so an image saved earlier is never
     * replaced even if the "image" URL changes.
     */
    private static void createTarget(final Context context){
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Helper.logDebug("SaveShareImage", "onBitmapLoaded");
                // context is the application context from onAttach, so the path matches the one
                // share() builds from mContext.
                File f = new File(context.getDir("share_pic", Context.MODE_PRIVATE),"share_pic.jpg");
                try {
                    if(!f.exists()) {
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        Helper.logDebug("SaveShareImage", "New file made");
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fo);
                        Helper.logDebug("SaveShareImage", "Compress image");
                        fo.close();
                        Helper.logDebug("SaveShareImage", "Image saved");
                    } else {
                        Helper.logDebug("SaveShareImage", "Image exists");
                    }
                } catch (IOException e) {
                    Helper.logError("SaveShareImage", "Image save error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Helper.logDebug("SaveShareImage", "onBitmapFailed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Helper.logDebug("SaveShareImage", "onPrepareLoad");
            }
        };
    }
}

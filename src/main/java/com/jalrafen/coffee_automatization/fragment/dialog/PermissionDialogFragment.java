/*
 * Shows a rationale message taken from the arguments that newInstance stores, then either asks for
 * the permissions again or reports that they were not asked. The two button listeners and onCancel
 * share the answered flag, so a cancel that follows a button press reports nothing more. A
 * callback set with setPermissionCallback lives only in a field and is lost when the fragment is
 * re-created; notAsked then falls back to the host activity.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalrafen.coffee_automatization.callback.PermissionCallback;

/**
 * Explains why a permission is needed. "OK" asks the host to request it again through
 * IAskPermission; "Cancel" (or dismissing) reports onPermissionNotAsked to the PermissionCallback
 * given, or to the host when it implements PermissionCallback.
 */
public class PermissionDialogFragment extends DialogFragment {
    public final static String TAG = PermissionDialogFragment.class.getSimpleName();

    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_MESSAGE = "message";

    private PermissionCallback permissionCallback;
    /**
     * Set by either button and by onCancel; it is not saved, so it starts false again after
     * re-creation.
     */
    private boolean answered;

    /**
     * Implemented by the host activity: requests the permissions again.
     */
    public interface IAskPermission {
        void retryAskPermission(String[] permissions, int requestCode);
    }

    public static PermissionDialogFragment newInstance(String[] permissions, int requestCode, String message) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, the empty bundle yields null permissions and request code 0, so OK
        // does nothing and Cancel reports code 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String[] permissions = args.getStringArray(ARG_PERMISSIONS);
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        String message = args.getString(ARG_MESSAGE);

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        Activity activity = getActivity();
                        // The host may already be gone, and with no permissions there is nothing
                        // to request.
                        if (activity == null || permissions == null)
                            return;
                        // A host that implements IAskPermission decides how to ask; otherwise the
                        // system request is made here, and its result goes to the activity's
                        // onRequestPermissionsResult.
                        if (activity instanceof IAskPermission) {
                            ((IAskPermission) activity).retryAskPermission(permissions, requestCode);
                        } else {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        notAsked(requestCode);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel with no earlier button press reports; a missing argument bundle falls back
        // to request code 0.
        if (!answered) {
            answered = true;
            Bundle args = getArguments();
            notAsked(args != null ? args.getInt(ARG_REQUEST_CODE) : 0);
        }
    }

    private void notAsked(int requestCode) {
        // A callback set on the fragment wins over the host; with neither, the refusal goes
        // unreported.
        PermissionCallback callback = permissionCallback;
        if (callback == null && getActivity() instanceof PermissionCallback)
            callback = (PermissionCallback) getActivity();
        if (callback != null)
            callback.onPermissionNotAsked(requestCode);
    }
}

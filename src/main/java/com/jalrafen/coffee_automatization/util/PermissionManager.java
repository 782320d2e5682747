package com.jalrafen.coffee_automatization.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.PermissionDialogFragment;

/**
 * Runtime-permission helpers. askPermission explains the request with PermissionDialogFragment
 * when Android advises a rationale, otherwise asks the system directly; the answer arrives in the
 * activity's onRequestPermissionsResult under the given request code.
 */
public final class PermissionManager {

    private PermissionManager() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the permission is NOT granted yet, i.e. when it has to be asked for.
     */
    public static boolean checkSelfPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for one permission. When the user has declined it before, a dialog shows the rationale
     * first: "OK" asks the system again (through the activity's IAskPermission), "Cancel" calls
     * callback.onPermissionNotAsked(requestCode).
     */
    public static void askPermission(Activity activity, int requestCode, String permission, String rationale,
                                     PermissionCallback callback) {
        String[] permissions = new String[]{permission};
        // The dialog cannot be shown once the host has saved its state; then the system is asked
        // directly.
        if (activity instanceof FragmentActivity
                && !((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(permissions, requestCode, rationale);
            dialog.setPermissionCallback(callback);
            dialog.show(fragmentActivity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}

package com.jalrafen.coffee_automatization.callback;

/**
 * Told when a runtime permission was not granted: the user declined the rationale dialog or the
 * system request.
 */
public interface PermissionCallback {
    void onPermissionNotAsked(int permissionCode);
}

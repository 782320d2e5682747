/*
 * Only reading a file is served. openFile resolves the URI path to a canonical file and opens it
 * only when its direct parent is the app's private share_pic directory. getType reports every URI
 * as a JPEG, and query, insert, delete and update do nothing, returning null or 0.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the app chosen in ShareDialogFragment read the saved invitation picture: the URI is
 * content://com.jalrafen.naruto/&lt;file path&gt;, and only files of the "share_pic" directory are
 * served, read-only.
 */
public class SharePictureProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Both sides are canonicalised, which resolves ".." segments and symbolic links. A
            // path such as share_pic/../other.jpg therefore ends outside the directory and is
            // refused. A file in a subdirectory of share_pic is refused too, because only the
            // direct parent is compared.
            File file = new File(uri.getPath()).getCanonicalFile();
            File dir = getContext().getDir("share_pic", Context.MODE_PRIVATE).getCanonicalFile();
            if (!dir.equals(file.getParentFile())) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

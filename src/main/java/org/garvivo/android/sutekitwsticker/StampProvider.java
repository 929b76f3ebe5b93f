/*
 * Exposes files from the app's cache directory as read-only streams under one content authority
 * and offers nothing else: query and insert give null, and delete and update report zero rows.
 */
package org.garvivo.android.sutekitwsticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// Serves the stamp files that StampSender writes into the cache, to the apps it grants them to.
public class StampProvider extends ContentProvider {

    static Uri getUri(String name) {
        // The name becomes the last path segment, which openFile turns back into a file name. It
        // must match the name under which the file was written to the cache.
        return Uri.parse("content://org.garvivo.android.sutekitwsticker.stamps/" + name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        // The file is opened read-only whatever mode the caller asks for. A missing file makes
        // open throw FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public boolean onCreate() {
        return true;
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

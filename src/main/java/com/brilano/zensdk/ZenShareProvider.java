/*
 * A content provider that opens one file read-only, with the URI path taken relative to the app's
 * files directory. getType guesses the MIME type from the URI's extension. Query, insert, delete
 * and update do nothing; they return null or 0.
 */
package com.brilano.zensdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the image that {@link ZenSDK#share} attaches as content://&lt;package name&gt;/&lt;image&gt;:
 * read-only, from the app's files directory, where the engine writes its files.
 */
public class ZenShareProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File dir = getContext().getFilesDir();
        File file = new File(dir, uri.getPath());
        try {
            // The test compares canonical paths, so a path that resolves outside the files
            // directory, for example through "..", is refused. The appended separator means a
            // sibling such as filesX fails the prefix test, and so does the directory itself.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // If the canonical path cannot be worked out, that is reported as a missing file too.
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // For shot.png the extension png gives image/png; an unknown or missing extension gives
        // null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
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

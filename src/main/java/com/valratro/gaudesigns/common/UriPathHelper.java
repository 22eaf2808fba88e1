/*
 * Turns a picked image Uri into a file path. A file Uri gives its path directly. Otherwise the
 * provider's DATA column is queried, and if that yields nothing the content is copied to a fixed
 * cache file whose path is returned. The result is null when both the query and the copy fail.
 */
package com.valratro.gaudesigns.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathHelper {

    // File path of a picked file:// or content:// Uri; content without a path is copied into the cache
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        try {
            // Query errors are logged silently and fall through to the copy.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column, and an empty
                // cursor fails moveToFirst; both leave path null.
                if (column >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(column);
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }

        if (path == null) {
            try {
                // The name is fixed, so each copy overwrites the previous pick.
                File file = new File(context.getCacheDir(), "picked_image");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
                path = file.getAbsolutePath();
            } catch (Exception e) {
                // After a failed copy path stays null, and that is what the method returns.
                ErrorLogger.logException(e);
            }
        }
        return path;
    }
}

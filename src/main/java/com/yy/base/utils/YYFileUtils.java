/*
 * Copies the content behind a Uri into a local file through the application's ContentResolver.
 */
package com.yy.base.utils;

import android.net.Uri;

import com.yy.base.env.RuntimeContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class YYFileUtils {
    private YYFileUtils() {
    }

    /** Copies the content at uri into the file at path. */
    public static void copyFileFromUri(Uri uri, String path) throws IOException {
        try (InputStream in = RuntimeContext.sApplicationContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, ending the 8 KB copy loop; both streams
            // close even when a step throws.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}

// Stand-in for the FileUtils of a React Native library that the app links and that no registry
// here serves: a small working replacement with only the call that this module makes.
package com.reactlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
  private static final String TAG = "FileUtils";

  /** Copies what uri points at into file, replacing it; on failure it logs and returns. */
  public static void copy(Context context, Uri uri, File file) {
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      if (in == null) throw new IOException("cannot open " + uri);
      try (OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
      }
    } catch (IOException | SecurityException e) {
      Log.e(TAG, "copy " + uri + " failed", e);
    }
  }
}

/*
 * Holds content as a subclass-supplied Base64 string, decodes it lazily, and writes it to a file
 * under the app cache directory. The file is written only when it is missing or empty, so later
 * calls reuse it.
 */
package galnofen.android.impl.ui.resource;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileResource implements Resource {
  private byte[] bytes;


  public abstract String getBase64();

  public byte[] getBytes() {
    // An empty decoded array counts as not yet decoded, so empty content is decoded again on every
    // call.
    if (this.bytes == null || this.bytes.length <= 0) {
      this.bytes = Base64.decode(getBase64(), Base64.DEFAULT);
    }
    return this.bytes;
  }

  private File installIfNeeded(Context context) throws IOException {
    final String dir = "/.galnofen/5.7.0/tmp/res/";
    final File destDir = new File(context.getCacheDir(), dir);
    if (!destDir.exists()) {
      destDir.mkdirs();
    }
    final File file = new File(destDir, getName());
    if (!file.exists() || file.length() <= 0) {
      file.createNewFile();

      // If the file cannot be written, it is returned empty.
      if (file.canWrite()) {
          OutputStream out = null;
          try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(getBytes());
          } finally {
            if (out != null) {
              out.close();
            }
          }
      }
    }
    return file;
  }

  public File getFile(Context context) throws IOException {
    return installIfNeeded(context);
  }
}

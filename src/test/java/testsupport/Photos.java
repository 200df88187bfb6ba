/*
 * Writes a blank PNG of the given size into a named folder under the public Pictures directory and
 * returns it, so tests can compare it with what the app lists.
 */
package testsupport;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes real image files into the Pictures folders the app's PhotoGallery reads. */
public final class Photos {
    private Photos() {
    }

    public static File write(String folder, String name, int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // The folder may already exist; if it cannot be made, opening the stream below throws
        // instead.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

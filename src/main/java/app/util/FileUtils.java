package app.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** A file under the app's external files dir (else its files dir); parent dirs are created. */
    public static File getFile(Context context, String relPath) {
        File dir = context.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : context.getFilesDir(), relPath);
        file.getParentFile().mkdirs();
        return file;
    }
}

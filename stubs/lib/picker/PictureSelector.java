/*
 * Stand-in for the gallery picker library (RxGalleryFinal: RxGalleryFinal.with(..).image()...),
 * which no registry here serves. It hands on to Android: PickerHostActivity runs the system's
 * image picker, and the chosen images are copied to local files whose paths go to the callback.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import engine.ImageEngine;
import event.EventBus;
import listener.SelectListener;
import media.MediaItem;
import result.SelectResult;

public class PictureSelector {
    /**
     * Callback of the picker that is open now; it gets the next result.
     */
    static ResultCallback<SelectResult> pending;

    private final Context context;
    private boolean multiple;
    private int maxCount = 1;
    private ResultCallback<SelectResult> callback;

    private PictureSelector(Context context) {
        this.context = context;
    }

    public static PictureSelector create(Context context) {
        return new PictureSelector(context);
    }

    /**
     * Images only, which is all the system picker is asked for.
     */
    public PictureSelector openGallery() {
        return this;
    }

    public PictureSelector single() {
        multiple = false;
        maxCount = 1;
        return this;
    }

    public PictureSelector multiple() {
        multiple = true;
        return this;
    }

    public PictureSelector maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * The system picker draws its own thumbnails, so the engine is not used.
     */
    public PictureSelector imageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelector callback(ResultCallback<SelectResult> callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        pending = callback;
        Intent intent = new Intent(context, PickerHostActivity.class)
                .putExtra(PickerHostActivity.EXTRA_MULTIPLE, multiple)
                .putExtra(PickerHostActivity.EXTRA_MAX, maxCount);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A content: uri is copied to a local file, a file: uri gives its path, a plain path is
     * returned as it is.
     */
    public static String getRealPath(Context context, String path) throws IOException {
        if (path != null && path.startsWith("content:")) {
            return copyToFile(context, Uri.parse(path), "real_" + System.currentTimeMillis() + ".jpg");
        }
        if (path != null && path.startsWith("file:")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    static String copyToFile(Context context, Uri uri, String name) throws IOException {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies the picked images off the main thread, then reports them on it: the registered
     * SelectListener hears of each one (and of a pick over the limit, which is cut to the limit),
     * and the pending callback gets them all. Nothing picked reports nothing.
     */
    static void deliver(Context context, List<Uri> uris, int max) {
        ResultCallback<SelectResult> callback = pending;
        pending = null;
        new Thread(() -> {
            List<MediaItem> items = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                try {
                    items.add(new MediaItem(copyToFile(context, uris.get(i), "pick_" + System.currentTimeMillis() + "_" + i + ".jpg")));
                } catch (Exception ignore) {
                    // an image that cannot be read is left out
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                SelectListener listener = EventBus.getInstance().getListener();
                if (items.size() > max) {
                    if (listener != null) {
                        listener.onOverLimit(items.get(max), false, max);
                    }
                    items.subList(max, items.size()).clear();
                }
                for (MediaItem item : items) {
                    if (listener != null) {
                        listener.onSelected(item, true);
                    }
                }
                if (callback != null && !items.isEmpty()) {
                    callback.onNext(new SelectResult(items));
                }
            });
        }).start();
    }
}

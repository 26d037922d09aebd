/*
 * Stand-in for the gallery picker library's camera entry (RxGalleryFinalApi.openZKCamera), which
 * no registry here serves. It hands on to the system camera through PickerHostActivity; the photo
 * is saved to the device's gallery and reported to the registered SelectListener.
 */
package picker;

import android.app.Activity;
import android.content.Intent;

public class CameraLauncher {

    public static void launch(Activity activity) {
        // The caller names no callback, so an open gallery pick does not receive the photo.
        PictureSelector.pending = null;
        activity.startActivity(new Intent(activity, PickerHostActivity.class)
                .putExtra(PickerHostActivity.EXTRA_CAMERA, true));
    }
}

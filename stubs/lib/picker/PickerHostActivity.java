/*
 * Part of the gallery/camera picker stand-in (see PictureSelector): a window-less Activity that
 * starts the system's image picker or camera and hands the result to PictureSelector.
 */
package picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class PickerHostActivity extends Activity {
    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_CAMERA = "camera";

    /**
     * Where the camera writes its photo; null for a gallery pick.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            // The limit is not passed to the system picker, so more images than the limit can be
            // chosen. RxGalleryFinal's own gallery refuses checks past the limit, but here the
            // extra images are cut only later, in PictureSelector.deliver.
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, false));
        }
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // no picker or camera on this device
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && photoUri != null) {
            uris.add(photoUri);
        } else if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
        PictureSelector.deliver(getApplicationContext(), uris, getIntent().getIntExtra(EXTRA_MAX, 1));
        finish();
    }
}

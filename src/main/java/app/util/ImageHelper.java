package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import engine.ImageEngine;
import picker.PictureSelector;
import result.SelectResult;

import net.rentavel.comm.R;


/**
 * Image loading on Glide, the image preview screen and the single-photo pick.
 */
public class ImageHelper {

    public static void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadPlaceholder(Context context, ImageView view, String url) {
        loadPlaceholder(context, view, url, R.drawable.img_placeholder);
    }

    /** Shows the placeholder while loading and when the image fails. */
    public static void loadPlaceholder(Context context, ImageView view, String url, int placeholderRes) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(context.getDrawable(placeholderRes)).error(context.getDrawable(placeholderRes))).into(view);
    }

    /** Cropped to the view with rounded corners of radius px. */
    public static void loadRoundUrl(Context context, ImageView view, String url, int radius) {
        Glide.with(context).load(url).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)))).into(view);
    }

    public static void loadRoundUrl(Context context, ImageView view, String url, int radius, int placeholderRes) {
        Glide.with(context).load(url).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)))
                .placeholder(placeholderRes).error(placeholderRes)).into(view);
    }

    /** Decoded at size x size px. */
    public static void loadImageWithSize(Context context, ImageView view, String url, int size) {
        Glide.with(context).load(url).apply(new RequestOptions().override(size)).into(view);
    }

    /** Loads again from the server, past the caches (an image changed under the same URL). */
    public static void reloadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(view);
    }

    /** Opens the preview of the images at index. */
    public static Intent createPreviewIntent(Context context, List<String> urls, int index) {
        return new Intent(context, ImagePreviewActivity.class)
                .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, new ArrayList<>(urls))
                .putExtra(ImagePreviewActivity.EXTRA_INDEX, index);
    }

    /** Lets the user pick one photo from the gallery and hands on its path. */
    public static void pickPhoto(Activity activity, PhotoCallback callback) {
        PictureSelector.create(activity)
                .openGallery()
                .single()
                .imageEngine(ImageEngine.GLIDE)
                .callback(new ResultCallback<SelectResult>() {
                    @Override
                    protected void onResult(SelectResult result) {
                        callback.onPicked(result.getItems().get(0).getPath());
                    }
                })
                .start();
    }

    public interface PhotoCallback {
        void onPicked(String path);
    }
}

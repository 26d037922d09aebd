/*
 * Picks one photo from the gallery, shows it, compresses and uploads it, and shows upload progress
 * in a text mask over the image. State for the current photo lives in the data JSON object under
 * the keys path, url, id and precent. The order is pickFromGallery, showChosenImage,
 * uploadInBackground, startUpload, then updateProgress on each progress callback. Nothing uploads
 * until an UploadHandler has been set. getImageId and getImageUrl read the same object back for
 * the caller.
 */
package net.rentavel.comm.ppgv;

import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import picker.PictureSelector;

import net.ApiClient;
import net.rentavel.comm.R;

import org.json.JSONObject;

import result.SelectResult;

public class PickImage extends RelativeLayout
{
	final private Context context;
	final private ImageView imageView;
	final private TextView maskText;
	final private RoundMask roundMask;
	final private int placeholderRes;
	final private boolean hideIcon;
	/**
	 * This is null until a photo is picked or setImageUrl is called, and every upload step and
	 * both getters return early while it is null.
	 */
	private JSONObject data;
	private PickPhotoGridView.UploadHandler uploadCallback = null;
	/**
	 * Only setImage sets this and only resetView clears it; it decides whether a tap previews
	 * localPath or opens the gallery.
	 */
	private boolean hasChosenImage = false;
	private String localPath;
	/**
	 * Only setImage applies this; resetView always goes back to CENTER_INSIDE.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	private UploadedHandler uploadedHandler = null;
	private SelectedHandler selectedHandler = null;

    public PickImage(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

	public PickImage(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pick_image, this);
		imageView = findViewById(R.id.image);
		maskText = findViewById(R.id.pi_mask);
		roundMask = findViewById(R.id.round_mask);
		TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.PickImage);
		placeholderRes = typedArray.getResourceId(R.styleable.PickImage_image, 0);
		hideIcon = typedArray.getBoolean(R.styleable.PickImage_hideIcon, false);
		typedArray.recycle();
		// This must run after the attributes are read, because it depends on placeholderRes and
		// hideIcon.
		resetView();
		StringUtils.setOnClick(imageView, v -> PickImage.this.onImageClick(v));
	}

	static void onPhotoPicked(PickImage pickImage)
	{
		pickImage.showChosenImage();
	}

	static void onUploadStarted(PickImage pickImage)
	{
		pickImage.startUpload();
	}

	private void uploadInBackground()
	{
		if (uploadCallback == null) return;
		if (data == null) return;

		// Compression runs off the main thread, and startUpload then runs on this worker thread
		// and posts its first progress update to the main thread.
		new Thread(){
            @Override
            public void run() {
                String path = JsonUtil.getString(data,"path");
                path = PickPhotoGridView.compressImage(context, path);
                JsonUtil.putString(data, "path", path);
                onUploadStarted(PickImage.this);
            }
        }.start();
	}

	private void onImageClick(View view) {
		previewOrPick();
	}

	private void onMaskClick(View view) {
		startUpload();
	}

    /**
     * Any exception from Glide is swallowed, so a failed load leaves the current drawable in
     * place.
     */
    private void loadImage(Context context, String path, ImageView target) {
        try {
            com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(path)
                .into(target);
        }catch (Exception ignored){}
    }

	private void showChosenImage() {
		if (data == null) return;
		if (selectedHandler != null) {
			selectedHandler.onSelected();
		}
		String path = JsonUtil.getString(data,"path");
        loadImage(context,path,imageView);
		uploadInBackground();
	}

	private void previewOrPick() {
		if (hasChosenImage) {
			List<String> imgUrls = new ArrayList<>();
			imgUrls.add(localPath);
			context.startActivity(ImageHelper.createPreviewIntent(context, imgUrls, 0));
		} else {
            pickFromGallery();
		}
	}

	private void updateProgress() {
		if (data == null) return;
		// An empty precent value means no upload is running: the mask is hidden and a stored url
		// is reported. Any other text is shown as it is.
		String percent = JsonUtil.getString(data, "precent");
		if (StringUtils.isEmpty(percent))
		{
			maskText.setVisibility(GONE);
			if (uploadedHandler!=null) {
				String url = JsonUtil.getString(data,"url");
				if (!StringUtils.isEmpty(url)) {
					uploadedHandler.onUploaded(url);
				}
			}
		}
		else
		{
			maskText.setText(percent);
			maskText.setVisibility(VISIBLE);
			// Text containing this marker counts as a failure: the mask becomes tappable to retry
			// through startUpload, and the listener is told.
			if (percent.contains("失败"))
			{
				StringUtils.setOnClick(maskText, (v) -> onMaskClick(v));
				if (uploadedHandler!=null) {
					uploadedHandler.onUploadFailed();
				}
			}
			else
			{
				// Removing the listener keeps a mask that is still in progress from restarting the
				// upload.
				StringUtils.setOnClick(maskText, null);
			}
		}
	}

	private void startUpload()
	{
		if (uploadCallback == null) return;
		if (data == null) return;
		// Seeding "0%" makes the first updateProgress show the mask instead of taking the finished
		// branch.
		JsonUtil.putString(data, "precent", "0%");
		StringUtils.runOnMain(() -> updateProgress());
		uploadCallback.upload(data,() -> updateProgress());
	}

	/**
	 * Returns 0 when nothing is chosen, -1 when a path exists but the stored id is zero or
	 * negative, and otherwise the id.
	 */
	public long getImageId() {
		if (data == null) {
			return 0;
		}
		if (StringUtils.isEmpty(JsonUtil.getString(data, "path"))) {
			return 0;
		}
		long pictureId = JsonUtil.getLong(data,"id");
		if (pictureId <= 0) return -1;
		return pictureId;
	}

    /**
     * Returns null when nothing is chosen, the literal "uploading" while a path exists without a
     * url, and otherwise the stored url.
     */
    public String getImageUrl() {
		if (data == null) {
			return null;
		}
		if (StringUtils.isEmpty(JsonUtil.getString(data, "path"))) {
			return null;
		}
		String url = JsonUtil.getString(data, "url");
		if (StringUtils.isEmpty(url)) {
			return "uploading";
		} else {
			return url;
		}
    }

	public void pickFromGallery() {
		PictureSelector.create(context)
				.openGallery()
				.single()
				.imageEngine(engine.ImageEngine.GLIDE)
				.callback(new callback.ResultCallback<SelectResult>() {
					@Override
					protected void onResult(SelectResult result) {
						// Data is replaced by a fresh object holding only the path, which drops
						// any earlier url, id or progress.
						media.MediaItem item = result.getItem();
						PickImage.this.data = new JSONObject();
						JsonUtil.putString(PickImage.this.data,"path",item.getPath());
						PickImage.onPhotoPicked(PickImage.this);
					}
				})
				.start();
	}

	/**
	 * The placeholder wins over hideIcon, and with neither set the current drawable stays. Data is
	 * left untouched, so the getters still report the last photo.
	 */
	public void resetView() {
		if (placeholderRes != 0) {
			imageView.setImageResource(placeholderRes);
		} else if (hideIcon) {
			imageView.setImageDrawable(null);
		}
		hasChosenImage = false;
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		maskText.setVisibility(GONE);
	}

	public void setMaskRadius(int bgColorRes, int radius) {
		if (roundMask == null) return;
		// Any radius of zero or below hides the mask.
		if (radius <= 0) {
			roundMask.setVisibility(GONE);
		} else {
			roundMask.updateStyle(bgColorRes,radius);
			roundMask.setVisibility(VISIBLE);
		}
	}

	/**
	 * This needs layout params to exist already, which means the view must be in a parent;
	 * otherwise p is null.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams p = getLayoutParams();
		p.height = height;
		setLayoutParams(p);
	}

	/**
	 * Only the displayed image and preview state change here, while data and therefore both
	 * getters stay as they were.
	 */
	public void setImage(String path) {
		ImageHelper.loadImage(context, imageView, path);
		hasChosenImage = true;
		this.localPath = path;
		imageView.setScaleType(scaleType);
	}

	/**
	 * The path is set to "notLocal" so the getters see a non-empty path and getImageUrl returns
	 * this relative url, while the image itself loads from the base URL plus url.
	 */
	public void setImageUrl(String url) {
		ImageHelper.loadImage(context, imageView, ApiClient.getBaseUrl() + url);
		this.data = new JSONObject();
		JsonUtil.putString(this.data, "path", "notLocal");
		JsonUtil.putString(this.data, "url", url);
	}

	public void setOnSelectedHandler(SelectedHandler callback) {
		selectedHandler = callback;
	}

	public void setOnUploadedHandler(UploadedHandler callback) {
		uploadedHandler = callback;
	}

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setUploadHandler(PickPhotoGridView.UploadHandler callback) {
        uploadCallback = callback;
    }

	public interface SelectedHandler {
		void onSelected();
	}

	public interface UploadedHandler {
		void onUploaded(String url);
		void onUploadFailed();
	}
}

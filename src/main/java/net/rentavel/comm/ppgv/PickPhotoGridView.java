/*
 * Shows a horizontal strip of picked photos followed by an add cell, keeping each photo as a
 * JSONObject with keys such as "path", "id", "url" and "precent". The datas list ends with one
 * empty JSONObject, which the adapter draws as the add button, and new photos are inserted in
 * front of it. Tapping add opens the multi-select gallery, the camera, or the host activity's
 * video recording, depending on what was set. New photos go through addItems, which compresses
 * each one and hands it to the UploadHandler on a worker thread, refreshing the grid on the main
 * thread. The getters read the same list back as paths, ids or item objects.
 */
package net.rentavel.comm.ppgv;

import app.util.AndroidUtil;
import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import picker.CameraLauncher;
import picker.PictureSelector;

import media.MediaItem;

import engine.ImageEngine;

import net.rentavel.comm.R;

import org.json.JSONObject;

import callback.ResultCallback;

import result.SelectResult;

import event.EventBus;

import capture.CaptureListener;

import listener.SelectListener;

public class PickPhotoGridView extends LinearLayout {
    /**
     * Registered on the EventBus in initRecyclerView and onAttachedToWindow. Only onOverLimit does
     * anything: it shows a toast containing the limit it was given.
     */
    @SuppressWarnings("deprecation")
    private final SelectListener selectListener = new SelectListener() {
        @Override
        public void onSelected(Object select, boolean isResult) {
            // empty
        }

        @Override
        public void onOverLimit(Object select, boolean isResult, int limit) {
            AndroidUtil.showToast(context, "你最多只能选择"+limit+"张图片");
        }
    };
    private final Context context;
    /**
     * Photo items followed by one empty placeholder. The adapter holds this same list object, so
     * any change here appears after a notify call.
     */
    private List<JSONObject> datas;
    /**
     * When non-null, the add cell uses the camera or video recording instead of the gallery. It is
     * set by setCameraOnly or setVideo.
     */
    private Activity activity;
    private PickPhotoGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Cap on the number of cells shown, placeholder included. With the default 6 and 6 photos, the
     * list holds 7 entries, getItemCount returns 6 and the add cell disappears.
     */
    private int maxCount = 6;
    /**
     * A color resource id, later passed to RoundMask.updateStyle. The mask is shown only when this
     * and imageSize are both set.
     */
    private int imageMaskColor = 0;
    /**
     * A value above zero switches image loading to ImageHelper's sized load. It is also passed as
     * the mask's corner radius.
     */
    private int imageSize = 0;
    /**
     * Zero keeps the add icon defined in the item layout.
     */
    private int addImageResource = 0;
    private DeleteListener deleteListener = null;
    private UploadHandler uploadHandler = null;
    /**
     * Set only by setVideo. With an activity present, it makes the add cell start recording
     * instead of opening the camera.
     */
    private boolean isVideo = false;

    public PickPhotoGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initRecyclerView, because findViewById looks inside it.
     * The adapter is created last because it is attached to that RecyclerView.
     */
    public PickPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pick_photo_gridview, this);
        initRecyclerView();
        initAdapter();
    }

    /**
     * Results go through addItems, so each picked file is compressed and uploaded like any other
     * new item.
     */
    private void loadMedia() {
        // The gallery limit is the remaining capacity from getRemainingCount(), so the total never exceeds
        // maxCount.
        PictureSelector.create(context)
            .openGallery()
            .multiple()
            .maxCount(getRemainingCount())
            .imageEngine(ImageEngine.GLIDE)
            .callback(new ResultCallback<SelectResult>() {
                @SuppressWarnings("deprecation")
				@Override
                protected void onResult(SelectResult result) {
                    // Each selected file becomes an object holding only "path". A null item list
                    // adds nothing.
                    List<MediaItem> listMedia = result.getItems();
                    List<JSONObject> items = new ArrayList<>();
                    if (listMedia != null) {
                        for (MediaItem media : listMedia) {
                            JSONObject item = new JSONObject();
                            JsonUtil.putString(item, "path", media.getPath());
                            items.add(item);
                        }
                    }
                    addItems(items);
                }
            })
            .start();
    }

    /**
     * Does nothing without a handler. Setting "precent" to "0%" makes the mask visible before the
     * upload starts. The handler receives the live item, and its finish callback only redraws the
     * grid, so whatever fields the handler leaves in the item are what the cells and getters read
     * next.
     */
    private void uploadPicture(JSONObject item) {
        if(uploadHandler == null) {
            return;
        }
        JsonUtil.putString(item, "precent", "0%");
        // Posted to the main thread because this method runs on the worker thread started by
        // processPictureAsync, and the adapter may only be notified there.
        StringUtils.runOnMain(this::refreshGrid);

        uploadHandler.upload(item, this::refreshGridOnUi);

    }

    /**
     * 将图片缩小到长边不超过 size，并以 JPEG 保存到外部缓存目录。
     * @param imgPath 图片路径。
     * @return 压缩后的图片路径。
     */
	public static String compressImage(Context context, String imgPath, int size) {
		// Asks the picker for a real file path. An empty answer or an exception keeps the path as
		// given.
		try {
			String ret = PictureSelector.getRealPath(context, imgPath);
			if(!StringUtils.isEmpty(ret)) {
                imgPath = ret;
            }
		} catch (Exception ignore) {
			// empty
		}
		try {
			// Every early return and every caught exception hands back the input path, so the
			// result can always be stored in place of it.
			if(StringUtils.isEmpty(imgPath)) {
                return imgPath;
            }
            File f = new File(imgPath);
			if(f.isDirectory() || !f.exists()) {
                return imgPath;
            }
			BitmapFactory.Options options = new BitmapFactory.Options();
			int bmpWidth;
			int bmpHeight;
			int maxSize = size;
			// A bounds-only decode reads the width and height without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);
			bmpWidth = options.outWidth;
			bmpHeight = options.outHeight;
			int maxOutSize = Math.max(bmpWidth, bmpHeight);
			// Images already within size on both sides are returned as they are, with no copy
			// written.
			if(bmpWidth <= maxSize && bmpHeight <= maxSize) {
                return imgPath;
            }
			// Example with size 1920: a 4000x3000 image gives floor(4000/1920) = 2, so the decoder
			// returns 2000x1500. A ratio under 2 gives 1, which decodes at full size.
			options.inSampleSize = (int) Math.floor(maxOutSize / (float)maxSize);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
            if(bitmap == null) {
                return imgPath;
            }
            bmpWidth = bitmap.getWidth();
            bmpHeight = bitmap.getHeight();
            // Sampling alone may already bring the image within the limit.
            if(bmpWidth <= maxSize && bmpHeight <= maxSize) {
                return imgPath;
            }
            maxOutSize = Math.max(bmpWidth, bmpHeight);
            // Continuing the example: 1920/2000 = 0.96, which turns 2000x1500 into 1920x1440, so
            // the long side equals size exactly.
            float scale = maxSize / (float)maxOutSize;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            scaledBitmap.recycle();
			// The output lands in the external cache as the original name plus "-1920-80.jpg".
			// Compressing the same source again therefore overwrites the same file.
			String suffix = "-" + maxSize + "-80";
            String fileName = f.getName();
			f = new File(context.getExternalCacheDir(), fileName + suffix + ".jpg");
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(byteArrayOutputStream.toByteArray());
				fos.flush();
				fos.close();
			} finally {
				try { fos.close(); } catch (Throwable ignore){}
			}
			return f.getAbsolutePath();
		} catch (Exception ignore) {
			// empty
		}
		return imgPath;
	}

    /**
     * Runs on the worker thread. It replaces "path" in the shared item, so the grid, getPics and
     * getFileList show the compressed copy afterwards.
     */
    private void compressPicture(JSONObject item) {
        String path = JsonUtil.getString(item, "path");
        String result = compressImage(context, path);

        JsonUtil.putString(item,"path", result);
    }

    /**
     * The default size limit is 1920 px on the long side.
     */
    public static String compressImage(Context context, String imgPath) {
        return compressImage(context, imgPath, 1920);
    }

    /**
     * Decoding and uploading run off the main thread. Without an upload handler nothing happens,
     * so the items keep their original, uncompressed paths.
     */
    private void processPictureAsync(JSONObject item) {
        if(uploadHandler == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                compressPicture(item);
                uploadPicture(item);
            }
        }.start();
    }


    private void initAdapter() {
        datas = new ArrayList<>();
        // The empty object is the add-cell placeholder that the list keeps at its end.
        datas.add(new JSONObject());
        adapter = new PickPhotoGridAdapter(datas, context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets up a horizontal list with a drawable divider between cells.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.grid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        decoration.setDrawable(context.getResources().getDrawable(R.drawable.pick_photo_divider));
        recyclerView.addItemDecoration(decoration);
        EventBus.getInstance().register(selectListener);
    }

    private void refreshGrid() {
        adapter.notifyDataSetChanged();
    }
    private void refreshGridOnUi() {
        StringUtils.runOnMain(this::refreshGrid);
    }

    /**
     * Registers again on every attach, because onDetachedFromWindow may have cleared the bus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(selectListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bus holds one listener; let go of it unless another view has registered since.
        if (EventBus.getInstance().getListener() == selectListener) {
            EventBus.getInstance().register(null);
        }
    }

    /**
     * Inserting at size-1 keeps the placeholder last: [A, {}] plus [B, C] becomes [A, B, C, {}].
     * The grid is notified before processing starts, so the new cells show the picked paths right
     * away.
     */
    private void addItems(List<JSONObject> list) {
        datas.addAll(datas.size() - 1, list);
        adapter.notifyDataSetChanged();

        for (JSONObject item : list) {
            processPictureAsync(item);
        }
    }

    /**
     * If the activity does not implement CaptureListener, nothing happens.
     */
    public void startVideoRecord() {
        if(activity instanceof CaptureListener) {
            ((CaptureListener)activity).startRecord();
        }
    }

    /**
     * Both values are read in onCreateViewHolder, so they must be set before cells are created.
     * Existing cells keep their mask.
     */
    public void setImageSize(int maskColor, int imageSize) {
        this.imageMaskColor = maskColor;
        this.imageSize = imageSize;
    }

    /**
     * The fields are filled in onCreateViewHolder, not in the constructor.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView addView;
        ImageView imageView;
        ImageView deleteView;
        TextView maskView;
        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Called only for items that carry a positive "id".
     */
    public interface DeleteListener {
        void onDelete(long id);
    }

    public interface OnUploadFinishedListener {
        void onFinished();
    }

    /**
     * Receives the item object stored in the list itself. Calling the listener redraws the grid on
     * the main thread.
     */
    public interface UploadHandler {
        void upload(JSONObject item, OnUploadFinishedListener listener);
    }


    private class PickPhotoGridAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        private final Context adapterContext;
        private List<JSONObject> items;

        /**
         * The list is shared with the view's datas, not copied.
         */
        PickPhotoGridAdapter(List<JSONObject> items, Context context) {
            adapterContext = context;
            this.items = items;
        }

        /**
         * Uploads the same item again without compressing it again. Reached only from a mask whose
         * text marks a failure.
         */
        private void retryUpload(JSONObject item, View v) {
            uploadPicture(item);
        }

        /**
         * The position is captured at bind time. notifyDataSetChanged rebinds every cell, so later
         * clicks use the updated positions. Items without a positive id are removed without
         * notifying the listener.
         */
        private void deleteItem(JSONObject item, int position, View v) {
            if(deleteListener != null) {
                long id = JsonUtil.getLong(item, "id");
                if (id > 0) {
                    deleteListener.onDelete(id);
                }
            }
            items.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Only the last position, the placeholder, opens a picker.
         */
        private void onAddClick(int position, View view) {
            if (position == items.size() - 1) {
                onAddAction();
            }
        }

        /**
         * Exceptions thrown by either loader are swallowed, so a bad path leaves the cell without
         * an image instead of crashing the bind.
         */
        private void loadImage(Context context, String path, ImageView imageView) {
            try {
                if(imageSize <= 0) {
                    Glide.with(context).asDrawable().load(path).into(imageView);
                } else {
                    ImageHelper.loadImageWithSize(context, imageView, path, imageSize);
                }
            } catch (Exception ignore) {
                // ignore
            }
        }

        /**
         * No activity opens the gallery. An activity with setVideo starts recording; an activity
         * without it opens the camera.
         */
        private void onAddAction() {
            if (activity == null) {
                loadMedia();
            } else {
                if(isVideo) {
                    startVideoRecord();
                } else {
                    openCamera();
                }
            }
        }

        /**
         * The index matches getPics because photos come before the placeholder and the placeholder
         * has no path.
         */
        private void previewImage(int index, View view) {
            adapterContext.startActivity(ImageHelper.createPreviewIntent(adapterContext, getPics(), index));
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int i) {
            JSONObject item = items.get(i);
            String p = "";
            // The last entry is the placeholder. With maxCount 6 and 5 photos, it sits at index 5
            // and shows the add button.
            if (i == items.size() - 1) {
                if (i < maxCount) {
                    holder.deleteView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.addView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.addView.setVisibility(View.GONE);
                }
            } else {
                p = JsonUtil.getString(item, "path");
                loadImage(PickPhotoGridView.this.context, p, holder.imageView);
                holder.deleteView.setVisibility(View.VISIBLE);
                StringUtils.setOnClick(holder.imageView, v -> previewImage(i, v));
                holder.imageView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
            }
            // An empty value hides the mask. A non-empty value is shown as text, and only text
            // containing 失败 gets a retry click.
            String percent = JsonUtil.getString(item, "precent");

            if(StringUtils.isEmpty(percent)) {
                holder.maskView.setVisibility(View.GONE);
            } else {
                holder.maskView.setText(percent);
                holder.maskView.setVisibility(View.VISIBLE);
                View.OnClickListener onRetryClick = null;
                if(percent.contains("失败")) {
                    onRetryClick = v-> retryUpload(item, v);
                }
                // Passing null for non-failure text clears any retry listener left on a reused
                // holder.
                StringUtils.setOnClick(holder.maskView, onRetryClick);
            }
            // Listeners are set on every bind because holders are recycled between positions.
            StringUtils.setOnClick(holder.deleteView, v -> deleteItem(item, i, v));
            StringUtils.setOnClick(holder.addView, v -> onAddClick(i, v));
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pick_photo_item, viewGroup, false);
            PhotoViewHolder vHolder = new PhotoViewHolder(view);
            vHolder.addView = view.findViewById(R.id.add);
            vHolder.imageView = view.findViewById(R.id.image);
            vHolder.deleteView = view.findViewById(R.id.delete);
            vHolder.maskView = view.findViewById(R.id.mask);
            if(addImageResource != 0) {
                vHolder.addView.setImageResource(addImageResource);
            }
            RoundMask roundMask = view.findViewById(R.id.round_mask);
            // updateStyle receives imageSize as the corner radius. Without both values, the mask
            // is hidden.
            if(imageMaskColor != 0 && imageSize > 0) {
                roundMask.updateStyle(imageMaskColor, imageSize);
                roundMask.setVisibility(View.VISIBLE);
            } else {
                roundMask.setVisibility(View.GONE);
            }
            return vHolder;
        }

        @Override
        public int getItemCount() {
            // Capping at maxCount stops the placeholder from being bound once the photos fill the
            // limit.
            return items == null ? 0 : Math.min(items.size(), maxCount);
        }

        void updateItems(List<JSONObject> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * After this call, the add cell launches the camera instead of the gallery.
     */
    public void setCameraOnly(Activity activity) {
        this.activity = activity;
    }

    public void setDeleteListener(DeleteListener handler) {
        this.deleteListener = handler;
    }

    public void setAddImage(int resId) {
        this.addImageResource = resId;
    }
    /**
     * Appends to the current photos rather than replacing them. Each path then goes through
     * compression and upload when a handler is set.
     */
    public void setImages(String[] paths) {
        if(paths == null || paths.length == 0) {
            return;
        }
        List<JSONObject> items = new ArrayList<>();
        for (String path : paths) {
            JSONObject item = new JSONObject();
            JsonUtil.putString(item, "path", path);
            items.add(item);
        }
        addItems(items);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setUploadHandler(UploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }
    public void setVideo(Activity activity) {
        this.activity = activity;
        this.isVideo = true;
    }

    /**
     * Refills the same list object so the adapter's reference stays valid, with the given items
     * first and the placeholder last. Nothing is uploaded here.
     */
    public void setDatas(List<JSONObject> items) {
        this.datas.clear();
        this.datas.add(new JSONObject());
        if(items != null && !items.isEmpty()) {
            this.datas.addAll(0, items);
        }
        this.adapter.updateItems(this.datas);
    }

    /**
     * Copies only "path", "id" and "url", and drops entries without a path. Entries lacking either
     * a positive id or a url are sent to the upload handler as they are, without compression.
     */
    public void setDatasFromInfo(List<JSONObject> items) {
        List<JSONObject> ls = new ArrayList<>();
        if(items != null && !items.isEmpty()) {
            for (JSONObject item : items) {
                if(item == null) {
                    continue;
                }
                String path = JsonUtil.getString(item, "path");
                if(StringUtils.isEmpty(path)) {
                    continue;
                }
                JSONObject newPicture = new JSONObject();
                JsonUtil.putString(newPicture,"path", path);
                long id = JsonUtil.getLong(item, "id");
                String url = JsonUtil.getString(item, "url");
                if(id <=0 || StringUtils.isEmpty(url) ) {
                    uploadPicture(newPicture);
                } else {
                    JsonUtil.putLong(newPicture, "id", id);
                    JsonUtil.putString(newPicture,"url", url);
                }
                ls.add(newPicture);
            }
        }
        this.setDatas(ls);
    }

    /**
     * Does nothing until setCameraOnly or setVideo provides an activity. Launch exceptions become
     * a toast.
     */
    public void openCamera() {

        if(activity == null) {
            return;
        }
        try {
            CameraLauncher.launch(activity);
        } catch (Exception e) {
            AndroidUtil.showToast(context, "拍照失败");
        }
    }



    /**
     * Returns the live list, trailing placeholder included.
     */
    public List<JSONObject> getDatas() {
        return datas;
    }

    public List<JSONObject> getFileInfo() {
        List<JSONObject> items = new ArrayList<>();
        if(datas == null || datas.isEmpty()) {
            return items;
        }
        for (JSONObject item : datas) {
            // The empty placeholder prints as "{}", so this check drops it along with nulls.
            if(item == null || "{}".equals(String.valueOf(item))) {
                continue;
            }
            items.add(item);
        }
        return items;
    }
    public List<String> getFileList(){
        List<String> paths = new ArrayList<>();
        if(datas == null || datas.isEmpty()) {
            return paths;
        }
        for (JSONObject item : datas) {
            if(item == null) {
                continue;
            }
            String path = JsonUtil.getString(item, "path");
            if(StringUtils.isEmpty(path)) {
                continue;
            }
            paths.add(path);
        }
        return paths;
    }
    /**
     * Joins positive ids with commas, for example "12,15". The result is null only when the list
     * is empty, and "" when no item has a positive id yet.
     */
    public String getIds() {
        if(datas == null || datas.isEmpty()) {
            return null;
        }
        StringBuilder ids = new StringBuilder();

        for (JSONObject item : datas) {
            if(item == null) {
                continue;
            }
            long id = JsonUtil.getLong(item, "id");
            if(id <= 0) {
                continue;
            }
            if(ids.length() > 0) {
                ids.append(",");
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * @return 取到的是有图片的数量，而没处理完的，为-1
     */
    public int getImageCount() {
        // Entries without a path, such as the placeholder, are skipped. The first photo with a
        // path but no positive id returns -1 at once, even if others are done.
        int count = 0;
        for (JSONObject item : datas) {
            if(item == null) {
                continue;
            }
            String path = JsonUtil.getString(item, "path");
            if(StringUtils.isEmpty(path)) {
                continue;
            }
            long id = JsonUtil.getLong(item, "id");
            if(id <= 0) {
                return -1;
            }
            count++;
        }
        return count;
    }

    public int getRemainingCount() {
        // The placeholder is excluded from the count: maxCount 6 with [A, B, {}] gives 6 - 2 = 4.
        return maxCount - (datas.size() - 1);
    }
    public List<String> getPics() {
        // Returns null for an empty list. Otherwise it lists paths in list order, and the pathless
        // placeholder is skipped.
        if(datas == null || datas.isEmpty()) {
            return  null;
        }
        List<String> paths = new ArrayList<>();
        for (JSONObject item : datas) {
            String path = JsonUtil.getString(item, "path");
            if(StringUtils.isEmpty(path)) {
                continue;
            }
            paths.add(path);
        }
        return paths;

    }
}

/*
 * Shows up to nine thumbnails from an inflated layout and opens a full preview when one is tapped.
 * Callers pass two parallel lists: imageUrls feeds the thumbnails, and previewUrls is handed to
 * the preview along with the tapped index as the start position.
 */
package net.rentavel.comm.ppgv;

import app.util.ImageHelper;
import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.rentavel.comm.R;

public class PhotoShow extends LinearLayout
{
	private Context context;

	public PhotoShow(Context context, AttributeSet attr)
	{
		super(context, attr);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.wedgit_picture, this, true);
		this.context = context;
	}

	private void openPreview(List list, int pos, View view)
	{
		context.startActivity(ImageHelper.createPreviewIntent(context, list, pos));
	}

	public void setPhotos(List<String> imageUrls, final List<String> previewUrls, int widthDp)
	{
		// Either list being null or empty hides the whole widget, and no thumbnail slot is
		// touched.
		if (imageUrls == null || imageUrls.isEmpty() || previewUrls == null || previewUrls.isEmpty()) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		ImageView[] imageViews = new ImageView[]{findViewById(R.id.pic1), findViewById(R.id.pic2), findViewById(R.id.pic3), findViewById(R.id.pic4), findViewById(R.id.pic5), findViewById(R.id.pic6), findViewById(R.id.pic7), findViewById(R.id.pic8), findViewById(R.id.pic9)};
		int imageCount = imageUrls.size();
		// The shown count is the smallest of nine, the image count and the preview count; for
		// example, 12 images with 5 previews shows pic1 to pic5 and hides pic6 to pic9.
		int loopCount = Math.min(9,imageCount);
		int previewCount = previewUrls.size();
		if (previewCount < loopCount) loopCount = previewCount;
		for (int i = 0; i < 9; i++) {
			ImageView img = imageViews[i];
			if (i < loopCount)
			{
				String url = imageUrls.get(i);
				// A positive widthDp asks for a sized load; zero or a negative value loads at the
				// default size.
				if (widthDp > 0) {
					ImageHelper.loadImageWithSize(context,img,url,widthDp);
				} else {
					ImageHelper.loadImage(context,img,url);
				}
				// The click lambda captures a final copy of the index because it cannot capture
				// the changing loop variable.
				final int idx = i;
				StringUtils.setOnClick(img, v -> PhotoShow.this.openPreview(previewUrls, idx, v));
				img.setVisibility(VISIBLE);
			}
			else
			{
				img.setVisibility(GONE);
			}
		}
	}
}

/*
 * Builds its whole screen in code: a black ViewPager whose pages are ImageViews, made as the pager
 * asks for them and loaded through ImageHelper.loadImage. The list and start index arrive as the
 * two extras that ImageHelper.createPreviewIntent fills.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Full-screen preview: the given images side by side, swiped through, opened at the given index.
 * A tap closes it.
 */
public class ImagePreviewActivity extends Activity {
    static final String EXTRA_IMAGES = "images";
    static final String EXTRA_INDEX = "index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // If the intent has no image list, there are zero pages, so instantiateItem never
                // reads the null list.
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(ImagePreviewActivity.this);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each page closes the whole screen on a tap, not just that image.
                view.setOnClickListener(v -> finish());
                ImageHelper.loadImage(ImagePreviewActivity.this, view, images.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This must come after setAdapter, because with no adapter the call is ignored. ViewPager
        // clamps an index past the last page to the last one.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
        setContentView(pager);
    }
}

/*
 * Compound view that stacks an icon, a title and a second title vertically, centred horizontally.
 * It reads all three from XML attributes during construction, and its setters replace them later,
 * with setIcon loading the icon from a URL.
 */
package net.rentavel.comm.wedgit;

import app.util.ImageHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.rentavel.comm.R;

public class IconTitleVerticalView extends LinearLayout {
    TextView title;
    ImageView icon;
    TextView secondTitle;

    public IconTitleVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    void initView(AttributeSet attrs) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_icon_title_vertical, this, true);
        icon = findViewById(R.id.img);
        title = findViewById(R.id.txtTitle);
        secondTitle = findViewById(R.id.txtSecondTitle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTitleVerticalView, 0, 0);
        final String titleValue = a.getString(R.styleable.IconTitleVerticalView_viewtitle);
        final String secondTitleValue = a.getString(R.styleable.IconTitleVerticalView_secondTitle);
        // Without the attribute the id is 0, and setImageResource(0) leaves the icon empty.
        final int iconResId = a.getResourceId(R.styleable.IconTitleVerticalView_viewicon, 0);
        a.recycle();

        title.setText(titleValue);
        icon.setImageResource(iconResId);
        secondTitle.setText(secondTitleValue);
    }

    public void setIcon(String url){
        ImageHelper.loadImage(getContext(),icon,url);
    }

    public void setSecondTitle(String value){
        secondTitle.setText(value);
    }

    public void setTitle(String title){
        this.title.setText(title);
    }


}

/*
 * Fills the view with a color, then clears a rounded rectangle inside it, so only the four corners
 * keep the color. Laid over an image, this makes the image look rounded. The color and radius come
 * from XML attributes, and updateStyle can replace them.
 */
package net.rentavel.comm.ppgv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.rentavel.comm.R;

public class RoundMask extends View {

    private Path clipPath;
    private RectF rect;
    private int bgColor;
    private float radius;

    public RoundMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(context, attrs);
    }

    /**
     * A missing or fully transparent color falls back to white. The software layer gives the view
     * its own buffer, so the CLEAR fill erases only this view's pixels.
     */
    private void initPaint() {
        setWillNotDraw(false);

        if (bgColor == 0) {
            bgColor = getResources().getColor(R.color.white);
        }

        clipPath = new Path();
        rect = new RectF();

        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    private void readStyle(Context context, AttributeSet attrs) {
        // 获取自定义以及系统属性样式属性集合
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundMask);
        // 获取属性集合中自定义属性的属性值
        this.bgColor = array.getColor(R.styleable.RoundMask_bg, 0x00000000);
        this.radius = array.getDimension(R.styleable.RoundMask_radius, 0);
        array.recycle();

        initPaint();
    }

    /**
     *
     * @param bgColorRes 背景色。
     * @param radiusPixel 圆角大小。
     */
    public void updateStyle(int bgColorRes, int radiusPixel) {

        // Takes a color resource id. Zero, or a radius of zero or less, keeps the current value.
        if(bgColorRes != 0) {
            this.bgColor = getResources().getColor(bgColorRes);
        }
        if(radiusPixel > 0) {
            this.radius = radiusPixel;
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(bgColor);

        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

        // 清空圆角矩形内部，只留下四角的背景色
        canvas.clipPath(clipPath);
        // Clearing inside the clip wipes the middle and leaves the corners.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}

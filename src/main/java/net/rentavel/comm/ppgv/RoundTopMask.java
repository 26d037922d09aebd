/*
 * Covers an image with a color and clears the middle, like RoundMask, but keeps the color only at
 * the top two corners. The clip path joins a rounded rectangle with the lower half of the view, so
 * the bottom corners are cleared too and look square. The color and radius are read only from XML
 * attributes.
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

public class RoundTopMask extends View {

    private Path clipPath;
    private RectF rect;
    private int bgColor;
    private float radius;

    public RoundTopMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(context, attrs);
    }

    private void initPaint() {
        setWillNotDraw(false);

        // A missing or fully transparent color falls back to white. A software layer lets the
        // CLEAR fill erase only this view's pixels.
        if (bgColor == 0) {
            bgColor = getResources().getColor(R.color.white);
        }

        clipPath = new Path();
        rect = new RectF();

        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    private void readStyle(Context context, AttributeSet attrs) {
        // 获取自定义以及系统属性样式属性集合
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundTopMask);
        // 获取属性集合中自定义属性的属性值
        this.bgColor = array.getColor(R.styleable.RoundTopMask_bg, 0x00000000);
        this.radius = array.getDimension(R.styleable.RoundTopMask_radius, 0);
        array.recycle();

        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(bgColor);

        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

        // 下半部分是直角
        rect.set(0, getHeight() / 2f, getWidth(), getHeight());
        clipPath.addRect(rect, Path.Direction.CW);

        // Everything inside the joined path is cleared, leaving color at the top corners only.
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}

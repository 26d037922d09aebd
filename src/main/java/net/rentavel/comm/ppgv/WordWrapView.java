/*
 * Places children left to right and starts a new row when the next child would reach the available
 * width, with horizontal and vertical spacing between them. A maxLines value above -1 limits the
 * rows, and an OnOverflowListener learns how many children fit. In two-per-row mode, each child is
 * at least half a row wide, and any wider child gets a row of its own. onMeasure and onLayout
 * repeat the same row arithmetic, so a change to one must be made in the other.
 */
package net.rentavel.comm.ppgv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.rentavel.comm.R;

public class WordWrapView extends ViewGroup{
    private float horizontalSpacing = 0;
    private float verticalSpacing = 0;
    private int maxLines = -1;
    private OnOverflowListener overflowListener;
    private boolean rowTwoItem;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Converts dp to px based on the device display density.
     * @param dp the dp value
     * @return the converted px value
     */
    public static int dpToPx(float dp, Context context) {
        // Rounds half up. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }


    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }



    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WordWrapView);
        // The defaults are 10 dp between items and 5 dp between rows. A maxLines of -1 means no
        // row limit.
        horizontalSpacing = a.getDimension(R.styleable.WordWrapView_horizontalSpacing, dpToPx(10, context));
        verticalSpacing = a.getDimension(R.styleable.WordWrapView_verticalSpacing, dpToPx(5, context));
        maxLines = a.getInt(R.styleable.WordWrapView_maxLines, -1);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        final int width = (r - l) - getPaddingLeft() - getPaddingRight();
        // x is the right edge of the current child within its row. y is the bottom of the current
        // row, counting child heights only.
        int x = 0;
        int y = 0;

        int lines = 1;
        boolean first = true;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // Children wider than the content width are clipped to it.
                if (childWidth > width) {
                    childWidth = width;
                }

                // Example: a width of 700 with spacing 20 gives 350 - 20 = 330.
                int halfRowWidth = (width / 2) - (int)horizontalSpacing;

                if(rowTwoItem) {
                    // 每行两个时，宽度至少占半行
                    childWidth = Math.max(halfRowWidth, childWidth);
                }

                x += childWidth;
                if (!first) {
                    x += horizontalSpacing;
                }

                // 如果剩下的空间不够放下剩余的子控件, 则换行
                if (x >= width || (rowTwoItem && childWidth != halfRowWidth)) {
                    // The wrapping child becomes the first in its row. The row's height is added
                    // using this child's height.
                    x = childWidth;

                    lines++;
                    y += childHeight;
                } else {
                    if (first) {
                        y = childHeight;
                    }
                }
                first = false;

                // Children beyond maxLines are laid out at zero size, so none keeps old bounds.
                if (maxLines > -1 && lines > maxLines) {
                    // Skips the rest of this child's placement, but the loop goes on so later
                    // children are zeroed too.
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                // One vertical gap is added for each row above the current one.
                int verticalSpacingPixel = (int)((float)verticalSpacing * (lines - 1));

                // 换了几行之后, 就要多处理几份垂直方向上的 spacing
                child.layout(x - childWidth + getPaddingLeft(), y - childHeight + verticalSpacingPixel + getPaddingTop(), x
                        + getPaddingLeft(), y + verticalSpacingPixel + getPaddingTop());
            }
        }
    }

    /**
     * Measures each child against the parent's specs, runs the same row arithmetic to find the
     * total height, then measures the child again at EXACTLY its clipped or widened width.
     * onLayout then reads those widths back through getMeasuredWidth.
     */
    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // The width of this custom ViewGroup, passed to it by the parent.
        int myWidth = MeasureSpec.getSize(wSpec);

        // 计算衬距之后的宽度
        int width = myWidth - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();

        // The width used to calculate line breaks.
        int widthUsed = 0;
        int heightUsed = 0;
        int totalHeight = 0;
        int lines = 1;
        boolean first = true;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, wSpec, hSpec);

                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();

                if (childW > width) {
                    childW = width;
                }

                int halfRowWidth = (width / 2) - (int)horizontalSpacing;
                if(rowTwoItem) {
                    // 每行两个时，宽度至少占半行
                    childW = Math.max(halfRowWidth, childW);
                }

                widthUsed += childW;
                if (!first) {
                    widthUsed += horizontalSpacing;
                }

                // 如果剩下的空间不够放下剩余的子控件, 则换行
                if (widthUsed >= width || (rowTwoItem && childW != halfRowWidth)) {
                    widthUsed = childW;
                    lines++;
                    heightUsed += childH;
                } else {
                    if (first) {
                        heightUsed = childH;
                    }
                }
                first = false;

                // Reports the index of the first child that falls past maxLines, then stops. That
                // child and the ones after it are not measured again.
                if (maxLines > -1 && lines > maxLines) {
                    if(overflowListener != null) {
                        overflowListener.get(i);
                    }
                    break;
                }

                int verticalSpacingPixel = (int)((float)verticalSpacing * (lines - 1));

                // 换了几行之后, 就要多处理几份垂直方向上的 spacing
                totalHeight = heightUsed + verticalSpacingPixel;



                // 调用所有子节点的 measure
                child.measure(MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childH, MeasureSpec.EXACTLY));

                // If the last child is visible and fits, the listener receives childCount, meaning
                // every child fits.
                if(maxLines > -1 && i == childCount -1) {
                    if(overflowListener != null) {
                        overflowListener.get(childCount);
                    }
                }
            }
        }

        // 设置本视图的宽高
        setMeasuredDimension(myWidth, totalHeight + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Requesting layout reruns onMeasure, so the listener fires again with the new limit.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        this.requestLayout();
        this.invalidate();
    }

    public void setOnGetMaxChildCountListener(OnOverflowListener listener) {
        this.overflowListener = listener;
    }

    /**
     * No layout is requested here, so the change shows at the next measure and layout pass.
     */
    public void setRowTwoItem(boolean rowTwoItem) {
        this.rowTwoItem = rowTwoItem;
    }

    public interface OnOverflowListener {
        /**
         * 由WordWrapView通知，最多能显示到第几个子控件。
         * @param childIndex 超出最大行数时，为当前子控件的下标；否则为子控件总个数。
         */
        void get(int childIndex);
    }
}

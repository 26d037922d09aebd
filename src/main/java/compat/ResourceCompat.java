package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceCompat {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

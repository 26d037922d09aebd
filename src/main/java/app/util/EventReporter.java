package app.util;

import android.content.Context;

/**
 * 事件上报工具
 */
public class EventReporter {

    /**
     * Forwards context, event and params unchanged to d.
     */
    public static void report(Context context, String event, String params) {
        x5.a_2.d(context, event, params);
    }
}

package app.util;

import android.content.Context;

/**
 * 事件上报工具
 */
public class EventReporter {

    /**
     * Forwards context, event and params unchanged to preInit.
     */
    public static void report(Context context, String event, String params) {
        com.umeng.commonsdk.UMConfigure.preInit(context, event, params);
    }
}

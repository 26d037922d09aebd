/*
 * Shows short text toasts, centred by default. On Android 11 (R) and later the toast is shown
 * without changes. On earlier versions the method sets the gravity and centres the message text.
 * It then shows the toast normally if the app's notifications are enabled. Otherwise it replaces
 * Toast's static sService with a dynamic proxy, which rewrites the package argument of enqueue
 * calls to "android" and forwards every call to the real service. The proxy is installed once and
 * shares the real service through the static notificationService field.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Toast 工具类
 */
public class ToastUtil {

    /**
     * Holds the real notification service captured before the proxy replaces it; a non-null value
     * means the proxy is already installed.
     */
    private static Object notificationService;

    private static boolean isNotificationEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 将 enqueueToast 调用的包名替换为 android 后转发给原通知服务
     */
    private static Object invokeToastService(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Only the enqueue calls change; every other call passes through unchanged to the saved
        // service.
        if ("enqueueToast".equals(method.getName())
                || "enqueueToastEx".equals(method.getName())) {
            args[0] = "android";
        }
        return method.invoke(notificationService, args);
    }

    public static void showToast(Context context, String message, int duration, int gravity) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message)) return;
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(message);

        // On Android 11 and later, the gravity and text-view changes below are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            toast.show();
            return;
        }

        toast.setGravity(gravity, 0, 0);
        // 文字居中
        int resId = Resources.getSystem().getIdentifier("message", "id", "android");
        // Finds the platform TextView by its "message" id inside the toast's default view.
        TextView textView = toast.getView().findViewById(resId);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }

        if (isNotificationEnabled(context)) {
            toast.show();
        } else {
            // 通知被关闭时，通过 hook 通知服务显示 Toast
            hookToastService(toast);
        }
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @SuppressLint("PrivateApi")
    private static void hookToastService(Toast toast) {
        try {
            Method getServiceMethod = Toast.class.getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            // Only the first call builds the proxy; later calls reuse it, because sService stays
            // replaced.
            if (notificationService == null) {
                // getService is static, so it is invoked with a null receiver.
                notificationService = getServiceMethod.invoke(null);
                // 创建动态代理对象
                Class<?> iNotificationManagerCls = Class.forName("android.app.INotificationManager");
                Object proxy = Proxy.newProxyInstance(
                        toast.getClass().getClassLoader(), new Class[]{iNotificationManagerCls},
                        ToastUtil::invokeToastService);
                // 反射设置
                Field sServiceField = Toast.class.getDeclaredField("sService");
                sServiceField.setAccessible(
                        true);
                // sService is static, so the target is null; from here on Toast sends its service
                // calls through the proxy.
                sServiceField.set(null, proxy);
            }
            toast.show();
        } catch (Exception exception) {
            // On failure the stack trace is printed and the toast is not shown.
            exception.printStackTrace();
        }
    }
}
